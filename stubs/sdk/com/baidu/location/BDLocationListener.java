/*
 * Stand-in for Baidu location's com.baidu.location.BDLocationListener: receives location fixes.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}

/*
 * Stand-in for Baidu location's com.baidu.location.LocationClient. There is no positioning here: start() reports
 * one fix, on the main thread, from the settings (system properties) healthcare.city, healthcare.longitude and
 * healthcare.latitude (defaults: 济南市, 117.000923, 36.675807).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        final BDLocation location = new BDLocation(System.getProperty("healthcare.city", "济南市"),
                Double.parseDouble(System.getProperty("healthcare.longitude", "117.000923")),
                Double.parseDouble(System.getProperty("healthcare.latitude", "36.675807")));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}

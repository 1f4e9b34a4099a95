/*
 * Keeps one static list of Bluetooth devices; the public field and run() expose the same mutable
 * list.
 */
package com.dratemex.healthcare.gravida;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class BluetoothList {

	public static List<BluetoothDevice> deviceBt = new ArrayList<BluetoothDevice>();

    public static List<BluetoothDevice> run(){
    	return deviceBt;
    }
}

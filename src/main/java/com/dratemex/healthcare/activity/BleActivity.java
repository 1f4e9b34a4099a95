/*
 * Base screen for a BLE measuring device. On start it registers the subclass receiver for the GATT
 * actions, checks Bluetooth and, when no GATT is open, scans for a device whose name equals
 * getDeviceName(). The first match stops the scan and connects through the nested
 * BluetoothLeService, which turns each GATT callback into a plain broadcast that the subclass
 * receiver handles. bleState and the tip text from R.array.connect_state track the scan and
 * connect steps. A session-end broadcast disconnects the device, and onDestroy stops scanning and
 * closes the GATT.
 */
package com.dratemex.healthcare.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.SampleGattAttributes;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙 BLE 设备界面的基类：扫描名为 getDeviceName() 的设备并连接，
 * 把 GATT 事件以广播（ACTION_GATT_*）交给子类的 getBroadCastReceiver()，
 * 连接状态写在 getTipText() 上（R.array.connect_state）。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BleActivity extends Activity {
    /**
     * Request code checked in onActivityResult, so only the answer to the enable-Bluetooth request
     * restarts scanning.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Null when the system has no Bluetooth manager; onStart then only shows a toast.
     */
    protected BluetoothAdapter mBluetoothAdapter;
    /** 0 扫描中，1 连接中，-2 已断开，3 写入成功 */
    protected int bleState;
    /**
     * Created in onCreate and kept for the activity's life, so an open GATT survives onStop and
     * onStart; onStart scans again only when it holds no GATT.
     */
    protected BluetoothLeService mBluetoothLeService;
    /**
     * Taken from startLeScan's return value, so stopScan calls stopLeScan only for a scan that
     * actually started.
     */
    private boolean scanning;

    public abstract BroadcastReceiver getBroadCastReceiver();

    public abstract String getDeviceName();

    public abstract TextView getTipText();

    public abstract String getUUID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        mBluetoothLeService = new BluetoothLeService(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        // These action strings are the same literals BluetoothLeService broadcasts; both sides
        // must change together.
        filter.addAction("ACTION_GATT_CONNECTED");
        filter.addAction("ACTION_GATT_DISCONNECTED");
        filter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("ACTION_DATA_AVAILABLE");
        filter.addAction("ACTION_GATT_WRITE_SUCCESS");
        filter.addAction("com.example.urionapp.disconnected");
        // Registered here and unregistered in onStop, so GATT events sent while the screen is
        // stopped do not reach the subclass.
        registerReceiver(getBroadCastReceiver(), filter);
        // The subclass receiver also listens for this session-end action, so it can react while
        // sessionEnd disconnects the GATT.
        registerReceiver(sessionEnd, new IntentFilter("com.example.urionapp.disconnected"));
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "此设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            showBleDialog();
        } else if (mBluetoothLeService.getmBluetoothGatt() == null) {
            startScan();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(getBroadCastReceiver());
        unregisterReceiver(sessionEnd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scanning and the GATT are both released when the screen is destroyed.
        stopScan();
        mBluetoothLeService.close();
    }

    /** 请用户打开蓝牙 */
    public void showBleDialog() {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a positive answer starts a scan; if the user declines, nothing happens until the
        // next onStart asks again.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startScan();
        }
    }

    /** 扫描设备（先断开旧连接） */
    public void startScan() {
        // Closing first drops any previous GATT, so a new scan always starts without a connection.
        mBluetoothLeService.close();
        bleState = 0;
        // Index 0 of connect_state is the scanning text, matching bleState 0; index 1 is used once
        // connecting.
        getTipText().setText(getResources().getStringArray(R.array.connect_state)[0]);
        // Stopping a scan already running avoids two scans on the same callback.
        stopScan();
        scanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    private void stopScan() {
        if (scanning) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            scanning = false;
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results arrive off the UI thread; posting them serialises the bleState check
            // and the view update.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bleState == 0 check lets only the first matching result connect; later
                    // results are ignored once bleState is 1. A device with no name never matches.
                    if (bleState == 0 && getDeviceName().equals(device.getName())) {
                        stopScan();
                        bleState = 1;
                        getTipText().setText(getResources().getStringArray(R.array.connect_state)[1]);
                        mBluetoothLeService.connect(device);
                    }
                }
            });
        }
    };

    /** 一次测量结束（结果或错误）后断开设备 */
    private final BroadcastReceiver sessionEnd = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // disconnect keeps the GATT object, so onStart will not scan again until startScan or
            // close clears it.
            mBluetoothLeService.disconnect();
        }
    };

    /**
     * 与设备的 GATT 连接：把回调转成广播发给界面。
     */
    public static class BluetoothLeService {
        /**
         * Used both to open the GATT and to send the broadcasts; here it is the owning activity.
         */
        private final Context context;
        /**
         * Null until connect and again after close; getmBluetoothGatt exposes it for the scan
         * decision in onStart.
         */
        private BluetoothGatt mBluetoothGatt;

        public BluetoothLeService(Context context) {
            this.context = context;
        }

        public void connect(BluetoothDevice device) {
            // autoConnect is false, so the system tries a direct connection to this device instead
            // of waiting for it to reappear.
            mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
        }

        public void disconnect() {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
            }
        }

        public void close() {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                // Clearing the field makes later disconnect and close calls no-ops.
                mBluetoothGatt = null;
            }
        }

        public BluetoothGatt getmBluetoothGatt() {
            return mBluetoothGatt;
        }

        public List<BluetoothGattService> getSupportedGattServices() {
            return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
        }

        /** 打开特征值的通知，并写描述符通知设备 */
        public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
            // Must be called after connect, while the GATT is open.
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            // Without the client-configuration descriptor only the local notification flag is set
            // and no ACTION_GATT_WRITE_SUCCESS follows.
            if (descriptor != null) {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                // A successful descriptor write is reported as ACTION_GATT_WRITE_SUCCESS, the same
                // action as a characteristic write.
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }

        private void broadcast(String action) {
            context.sendBroadcast(new Intent(action));
        }

        private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    broadcast("ACTION_GATT_CONNECTED");
                    // Service discovery starts only once connected; its success is broadcast as
                    // ACTION_GATT_SERVICES_DISCOVERED, after which the subclass can look up its
                    // characteristic.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    broadcast("ACTION_GATT_DISCONNECTED");
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    broadcast("ACTION_GATT_SERVICES_DISCOVERED");
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                Intent intent = new Intent("ACTION_DATA_AVAILABLE");
                // The raw characteristic bytes travel under extra "data"; decoding is left to the
                // receiver.
                intent.putExtra("data", characteristic.getValue());
                context.sendBroadcast(intent);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    broadcast("ACTION_GATT_WRITE_SUCCESS");
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    broadcast("ACTION_GATT_WRITE_SUCCESS");
                }
            }
        };
    }
}

/*
 * Stand-in for a Bluetooth LE measuring device (the app's blood-pressure cuff and glucose meter), built on
 * Android's Bluetooth classes as Robolectric offers them: switched on, it answers the app's LE scan under its
 * name, accepts the GATT connection, offers its service, and then talks to the app through the app's own
 * BluetoothGattCallback (writes the app makes reach onWrite; frames the device sends arrive as notifications).
 */
package devices;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public abstract class BleDevice {
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final List<BluetoothGatt> attached = new ArrayList<BluetoothGatt>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    protected BleDevice(String name, String address) {
        device = adapter().getRemoteDevice(address);
        ((ShadowBluetoothDevice) shadowOf(device)).setName(name);
    }

    /** The phone's Bluetooth is on and the user allowed the app to scan and connect. */
    public static void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(adapter()).setEnabled(true);
    }

    static BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter();
    }

    /** The device's GATT service, built fresh for each connection. */
    protected abstract BluetoothGattService service();

    /** The app wrote a characteristic or a descriptor. */
    protected abstract void onWrite(UUID uuid, byte[] value);

    /** Switched on: answers the running scans and accepts the connection the app then makes. */
    public void switchOn() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
                shadowOf(adapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
        for (BluetoothGatt connection : shadowOf(device).getBluetoothGatts()) {
            if (!attached.contains(connection)) {
                attached.add(connection);
                attach(connection);
            }
        }
    }

    private void attach(BluetoothGatt connection) {
        ShadowBluetoothGatt shadow = shadowOf(connection);
        gatt = connection;
        app = shadow.getGattCallback();
        shadow.addDiscoverableService(service());
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                onWrite(c.getUuid(), c.getValue());
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
                onWrite(d.getUuid(), d.getValue());
            }
        });
        shadow.notifyConnection(device.getAddress());
    }

    /** Sends one frame as a notification of the characteristic. */
    protected void send(BluetoothGattCharacteristic characteristic, byte[] frame) {
        characteristic.setValue(frame);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** A characteristic the app can be notified by (with its client configuration descriptor). */
    protected static BluetoothGattCharacteristic notifying(String uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }
}

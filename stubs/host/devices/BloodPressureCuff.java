/*
 * Stand-in for the "Bluetooth BP" blood-pressure cuff (see BleDevice). Service fff0: the app turns on
 * notifications of fff1 and writes the start frame FD FD FA 05 0D 0A to fff2; the cuff then inflates, sending
 * the cuff pressure (FD FD FB PH PL 0D 0A) as it rises, and ends with the result (FD FD FC SYS DIA PUL 0D 0A)
 * or, when set to fail, an error frame (FD FD FD CODE 0D 0A).
 */
package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.UUID;

public class BloodPressureCuff extends BleDevice {
    static final String SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    static final String NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb";
    static final String WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    static final byte[] START = {(byte) 0xFD, (byte) 0xFD, (byte) 0xFA, 0x05, 0x0D, 0x0A};

    private final int sys;
    private final int dia;
    private final int pul;
    private int error;
    private BluetoothGattCharacteristic notify;

    /** A cuff that will measure this reading. */
    public BloodPressureCuff(int sys, int dia, int pul) {
        super("Bluetooth BP", "00:11:22:33:44:55");
        this.sys = sys;
        this.dia = dia;
        this.pul = pul;
    }

    /** The next measurement ends with this error code instead of a result. */
    public BloodPressureCuff failing(int code) {
        this.error = code;
        return this;
    }

    @Override
    protected BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = notifying(NOTIFY);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(WRITE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    @Override
    protected void onWrite(UUID uuid, byte[] value) {
        if (!uuid.toString().equalsIgnoreCase(WRITE) || !Arrays.equals(value, START)) {
            return;
        }
        for (int pressure = 20; pressure < sys + 30; pressure += 40) {
            send(notify, frame(0xFB, pressure >> 8, pressure & 0xFF));
        }
        send(notify, error != 0 ? frame(0xFD, error) : frame(0xFC, sys, dia, pul));
    }

    private static byte[] frame(int type, int... values) {
        byte[] frame = new byte[5 + values.length];
        frame[0] = (byte) 0xFD;
        frame[1] = (byte) 0xFD;
        frame[2] = (byte) type;
        for (int i = 0; i < values.length; i++) {
            frame[3 + i] = (byte) values[i];
        }
        frame[frame.length - 2] = 0x0D;
        frame[frame.length - 1] = 0x0A;
        return frame;
    }
}

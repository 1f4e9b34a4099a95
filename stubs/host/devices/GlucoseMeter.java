/*
 * Stand-in for the "Bluetooth BG" glucose meter (see BleDevice), on the Bluetooth Glucose Service (1808): once
 * the app turns on notifications of Glucose Measurement (2a18), the meter sends its latest reading in that
 * characteristic's format: flags, sequence number, base time, then the concentration as an SFLOAT in mol/L.
 */
package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class GlucoseMeter extends BleDevice {
    static final String SERVICE = "00001808-0000-1000-8000-00805f9b34fb";
    static final String MEASUREMENT = "00002a18-0000-1000-8000-00805f9b34fb";

    private final double mmol;
    private BluetoothGattCharacteristic measurement;

    /** A meter whose latest reading is this many mmol/L. */
    public GlucoseMeter(double mmol) {
        super("Bluetooth BG", "00:11:22:33:44:66");
        this.mmol = mmol;
    }

    @Override
    protected BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement = notifying(MEASUREMENT);
        service.addCharacteristic(measurement);
        return service;
    }

    @Override
    protected void onWrite(UUID uuid, byte[] value) {
        if (!uuid.equals(CLIENT_CONFIG) || value == null || value.length == 0 || value[0] == 0) {
            return;
        }
        // mmol/L * 10 with exponent -4 is mol/L
        int sfloat = ((-4 & 0x0F) << 12) | ((int) Math.round(mmol * 10) & 0x0FFF);
        byte[] frame = {
                0x06,                    // concentration present, unit mol/L
                0x01, 0x00,              // sequence number 1
                (byte) 0xEA, 0x07, 12, 17, 8, 30, 0, // 2026-12-17 08:30:00
                (byte) (sfloat & 0xFF), (byte) (sfloat >> 8),
                0x11                     // capillary whole blood, finger
        };
        send(measurement, frame);
    }
}

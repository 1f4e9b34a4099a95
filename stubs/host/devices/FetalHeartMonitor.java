/*
 * Stand-in for the fetal-heart monitor, a Bluetooth serial (SPP) device, on Android's Bluetooth classes as
 * Robolectric offers them. Switched on, it is found by classic discovery (a named device), and once the app's
 * BluetoothService has connected its RFCOMM socket it sends a frame about every 294 ms: 0x55 0xAA, the heart
 * rate (bpm), the battery level (0-4), then 1176 bytes of 8-bit mono 4000 Hz Doppler sound (a thump per beat).
 * Robolectric does not start bound services by itself: switchOn also answers bindService for BluetoothService,
 * as Android would.
 */
package devices;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dratemex.healthcare.gravida.BluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

public class FetalHeartMonitor {
    public static final String NAME = "LCeFM-胎心仪";
    public static final String ADDRESS = "00:1B:35:0F:48:01";
    static final int SAMPLE_RATE = 4000;
    static final int AUDIO_BYTES = 1176;

    /** What the monitor reads now; a test may change them. */
    public volatile int rate = 140;
    public volatile int battery = 3;
    public final BluetoothDevice device;
    private final Application app;
    private volatile boolean on = true;
    private long sample = 0;

    private FetalHeartMonitor(Application app) {
        this.app = app;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName(NAME);
    }

    /** Switches the monitor on beside the phone; it answers discovery and connections until switchOff. */
    public static FetalHeartMonitor switchOn(Application app) {
        FetalHeartMonitor monitor = new FetalHeartMonitor(app);
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, BluetoothService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), binder);
        Thread thread = new Thread(monitor.new Radio(), "fetal-heart monitor");
        thread.setDaemon(true);
        thread.start();
        return monitor;
    }

    public void switchOff() {
        on = false;
    }

    /** Announces the device while the phone discovers, then streams frames while the socket is connected. */
    private class Radio implements Runnable {
        @Override
        public void run() {
            final Handler main = new Handler(Looper.getMainLooper());
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
                boolean announced = false;
                while (on && !socket.isConnected()) {
                    if (adapter.isDiscovering() && !announced) {
                        announced = true;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                                        .putExtra(BluetoothDevice.EXTRA_NAME, NAME));
                            }
                        });
                    }
                    announced &= adapter.isDiscovering();
                    Thread.sleep(50);
                }
                OutputStream out = shadowOf(socket).getInputStreamFeeder();
                while (on && socket.isConnected()) {
                    out.write(frame());
                    out.flush();
                    Thread.sleep(AUDIO_BYTES * 1000L / SAMPLE_RATE);
                }
            } catch (Exception e) {
                // switched off, or the phone closed the link
            }
        }
    }

    /** One frame: sync, rate, battery, sound (a decaying 120 Hz thump at each beat). */
    byte[] frame() {
        byte[] frame = new byte[4 + AUDIO_BYTES];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) rate;
        frame[3] = (byte) battery;
        long beat = SAMPLE_RATE * 60L / Math.max(rate, 1);
        for (int i = 0; i < AUDIO_BYTES; i++, sample++) {
            long inBeat = sample % beat;
            double level = inBeat < 400 ? Math.sin(2 * Math.PI * 120 * inBeat / SAMPLE_RATE) * (1 - inBeat / 400.0) : 0;
            frame[4 + i] = (byte) (128 + 60 * level);
        }
        return frame;
    }
}

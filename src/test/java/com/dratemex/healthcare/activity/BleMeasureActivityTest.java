/*
 * Drives BleMeasureActivity against a simulated Bluetooth blood pressure cuff and checks the frame
 * parsing it relies on. Before each test the simulated Bluetooth is switched on and the screen's
 * static double-tap guard is cleared. openAndConnect then opens the screen, turns the cuff on and
 * waits until the state reads connected. The cuff tests tap start and check either the reading and
 * the result handed back, or the error shown. The last test feeds fixed frames straight to Head,
 * Pressure and Data.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Data;
import com.dratemex.healthcare.model.Head;
import com.dratemex.healthcare.model.Pressure;
import com.dratemex.healthcare.util.CodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import devices.BleDevice;
import devices.BloodPressureCuff;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleMeasureActivityTest {

    @Before
    public void bluetooth() throws Exception {
        BleDevice.bluetoothOn();
        // 测量 ignores a tap within 1.5 s of the last one, kept in a static field: each test starts as a new process
        Field lastClick = BleMeasureActivity.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    /** Opened from RecordBloodPressures' 测量 (request 13), connected to the cuff, measured and saved. */
    private BleMeasureActivity openAndConnect(BloodPressureCuff cuff) {
        BleMeasureActivity screen = Robolectric.buildActivity(BleMeasureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BleMeasureActivity.class)).setup().get();
        cuff.switchOn();
        // Gives the connection 200 ms to complete before the state is checked.
        Host.settle(200);
        assertEquals("已连接", text(screen, R.id.state));
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void measuresWithTheCuffAndReturnsTheReading() {
        // The cuff reports sys 200, dia 120 and pulse 130, the values asserted after the
        // measurement.
        BleMeasureActivity screen = openAndConnect(new BloodPressureCuff(200, 120, 130));
        screen.findViewById(R.id.start).performClick();
        Host.settle(200);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_finish_measure).getVisibility());
        assertEquals("200", text(screen, R.id.sys));
        assertEquals("120", text(screen, R.id.dia));
        assertEquals("130", text(screen, R.id.pul));
        // After a finished measurement the screen shows it is no longer connected.
        assertEquals("未连接", text(screen, R.id.state));
        // Save returns the reading to the caller as string extras with RESULT_OK.
        screen.findViewById(R.id.save).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("200", shadow.getResultIntent().getStringExtra("sys"));
        assertEquals("130", shadow.getResultIntent().getStringExtra("pul"));
    }

    @Test
    public void aCuffErrorShowsItsMessageAndKeepsSaveOff() {
        // failing(11) makes the cuff report error 11 instead of a reading, and the screen shows
        // the matching low-battery message both as a toast and in the error view.
        BleMeasureActivity screen = openAndConnect(new BloodPressureCuff(120, 80, 70).failing(11));
        screen.findViewById(R.id.start).performClick();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "电量低，请更换电池".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
        assertEquals("电量低，请更换电池", text(screen, R.id.error));
        // After an error, save stays disabled and start is enabled again so the user can retry.
        assertFalse(screen.findViewById(R.id.save).isEnabled());
        assertTrue(screen.findViewById(R.id.start).isEnabled());
    }

    /** Frames are read as unsigned bytes: type at [2], pressure = [3]*256+[4], sys/dia/pul at [3..5]. */
    @Test
    public void framesAreParsedAsUnsignedBytes() {
        // Read as a signed byte, 0xFB would be -5; read unsigned it is 251. Pressure is [3] * 256
        // + [4] = 1 * 256 + 44 = 300.
        int[] live = CodeFormat.bytesToHexStringTwo(new byte[]{(byte) 0xFD, (byte) 0xFD, (byte) 0xFB, 0x01, 0x2C, 0x0D}, 6);
        Head head = new Head();
        head.analysis(live);
        Pressure pressure = new Pressure();
        pressure.analysis(live);
        assertEquals(251, head.getType());
        assertEquals(300, pressure.getPressure());

        // Read signed, 0xB4, 0x6F and 0x96 would give -76, 111 and -106; read unsigned they give
        // 180, 111 and 150.
        int[] result = CodeFormat.bytesToHexStringTwo(new byte[]{(byte) 0xFD, (byte) 0xFD, (byte) 0xFC, (byte) 0xB4, 0x6F, (byte) 0x96, 0x0D}, 6);
        Data data = new Data();
        data.analysis(result);
        assertEquals(180, data.getSys());
        assertEquals(111, data.getDia());
        assertEquals(150, data.getPul());
    }
}

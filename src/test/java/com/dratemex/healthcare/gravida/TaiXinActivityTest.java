/*
 * Robolectric tests of the Bluetooth search screen, run against a FetalHeartMonitor that is
 * switched on before each test and off after it. Pressing the Bluetooth icon starts a search that
 * fills blue_list and the shared BluetoothList. A row click opens the live screen with the row's
 * position. The tests also check two more cases: destroying the screen mid-search stops the icon
 * and unregisters the discovery receivers, and a phone without Bluetooth can still leave the
 * screen with back.
 */
package com.dratemex.healthcare.gravida;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dratemex.healthcare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.concurrent.Callable;

import devices.FetalHeartMonitor;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaiXinActivityTest {
    /**
     * The device helper for the current test; its device field is the object the search must place
     * in BluetoothList.
     */
    FetalHeartMonitor monitor;

    @Before
    public void switchOn() {
        // Cleared before the monitor is switched on, so devices found in earlier tests cannot
        // shift the positions.
        BluetoothList.run().clear();
        monitor = FetalHeartMonitor.switchOn(RuntimeEnvironment.getApplication());
    }

    @After
    public void switchOff() {
        // Switched off after each test so the next test starts with a fresh monitor.
        monitor.switchOff();
    }

    /** G6: the search lists the monitor by name; its row opens the live screen for that device. */
    @Test
    public void findsTheMonitorAndOpensIt() {
        final TaiXinActivity activity = Robolectric.buildActivity(TaiXinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaiXinActivity.class)).setup().get();
        activity.findViewById(R.id.im_bluetooth).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.blue_list);
        // Discovery results arrive later, so the test polls up to 5 s for exactly one row.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        }, 5000));
        assertEquals(FetalHeartMonitor.NAME, list.getAdapter().getItem(0));

        // The row click passes its list position as extra "position"; looking that position up in
        // BluetoothList must give the very same device object.
        shadowOf(list).performItemClick(0);
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(GravidaTaiXinActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("胎心监护", live.getStringExtra("datas"));
        assertSame(monitor.device, BluetoothList.run().get(live.getIntExtra("position", -1)));
    }

    /** Leaving during a search stops the blinking icon and the device broadcasts. */
    @Test
    public void leavingDuringASearchStopsIt() {
        ActivityController<TaiXinActivity> controller = Robolectric.buildActivity(TaiXinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaiXinActivity.class)).setup();
        controller.get().findViewById(R.id.im_bluetooth).performClick();
        Host.settle(600);
        FrameLayout icon = (FrameLayout) controller.get().findViewById(R.id.blue_fram);
        // The search had run for 600 ms, so the icon was blinking, before the screen is destroyed.
        controller.pause().stop().destroy();
        Host.settle(100);
        // The foreground is read 100 ms after destroy and again 1100 ms later; an unchanged
        // drawable means the blinking stopped.
        Drawable shown = icon.getForeground();
        Host.settle(1100);
        assertSame(shown, icon.getForeground());
        // No receiver left for ACTION_FOUND means the screen unregistered its discovery receiver
        // when it left.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
    }

    /** A phone without Bluetooth opens the screen and leaves it with back. */
    @Test
    public void phoneWithoutBluetooth() {
        // The shadow adapter reports no Bluetooth support, so the screen must open without an
        // adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        TaiXinActivity activity = Robolectric.buildActivity(TaiXinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaiXinActivity.class)).setup().get();
        // Back is sent directly through onKeyDown, and the screen must finish in response.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}

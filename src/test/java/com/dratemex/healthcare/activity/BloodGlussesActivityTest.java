/*
 * Tests the blood glucose page: entering a value by measuring with a simulated meter or by typing
 * it, then saving it to the stub server. The server is started once for the class and may be null;
 * in that case only the toasts and finishing are checked, not the stored row. open sets the
 * logged-in user and opens the page for patient 2001 and user 1001. The toast helper waits up to
 * 10 s for a given message, because save replies arrive later.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.measureGLY.DeviceScanActivity;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import devices.BleDevice;
import devices.GlucoseMeter;
import host.Host;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BloodGlussesActivityTest {
    private static StubServer server;

    @BeforeClass
    public static void start() {
        server = Host.startServer();
    }

    /** As the bridge's jumpToBloodGlucose(patientId, userId) opens it. */
    private static ActivityController<BloodGlussesActivity> open() {
        // The logged-in user is 1001, the same id the page is given, so this case does not tell
        // the two apart.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloodGlussesActivity.class)
                .putExtra("patientId", "2001").putExtra("userId", "1001");
        return Robolectric.buildActivity(BloodGlussesActivity.class, intent).setup();
    }

    private static boolean toast(final String text) {
        return Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000);
    }

    @Test
    public void measuresWithTheMeterAndSavesTheReading() {
        BleDevice.bluetoothOn();
        ActivityController<BloodGlussesActivity> controller = open();
        BloodGlussesActivity screen = controller.get();
        screen.findViewById(R.id.bt_gluss_save).performClick();
        // An empty value is refused immediately, so the toast is read without waiting.
        assertEquals("血糖值不能为空", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.bt_gluss_celiang).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), scan.getComponent().getClassName());
        // Pausing and stopping the page mimics it going behind the scanner screen, which is built
        // from the intent the page started.
        controller.pause().stop();
        DeviceScanActivity meterScreen = Robolectric.buildActivity(DeviceScanActivity.class, scan).setup().get();
        // A meter reporting 6.1 connects, and after 200 ms the scanner has finished. Bringing the
        // page back through restart, start and resume shows the reading in the field.
        new GlucoseMeter(6.1).switchOn();
        Host.settle(200);
        assertTrue(meterScreen.isFinishing());
        controller.restart().start().resume();
        assertEquals("6.1", ((TextView) screen.findViewById(R.id.et_blood_xuetang)).getText().toString());

        screen.findViewById(R.id.bt_gluss_save).performClick();
        assertTrue(toast("保存成功"));
        assertTrue(screen.isFinishing());
        // The stored row, looked up in hr_bloodSugars by patient, is checked only when a server is
        // running.
        if (server != null) {
            assertEquals("6.1", server.store.first("hr_bloodSugars", "userPatientId", "2001")
                    .get("bloodSugarValue").getAsString());
        }
    }

    /** The reading is saved under the user the page names, not the one logged in. */
    @Test
    public void savesUnderTheUserThePageNames() {
        // The user logged in is 1001 but the page names user 1002, and the stored row must carry
        // 1002.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloodGlussesActivity.class)
                .putExtra("patientId", "2003").putExtra("userId", "1002");
        BloodGlussesActivity screen = Robolectric.buildActivity(BloodGlussesActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.et_blood_xuetang)).setText("5.8");
        screen.findViewById(R.id.bt_gluss_save).performClick();
        assertTrue(toast("保存成功"));
        if (server != null) {
            assertEquals("1002", server.store.first("hr_bloodSugars", "userPatientId", "2003").get("userId").getAsString());
        }
    }

    @Test
    public void aReadingTheServerRefusesIsNotSaved() {
        BloodGlussesActivity screen = open().get();
        ((TextView) screen.findViewById(R.id.et_blood_xuetang)).setText("6.1.2");
        screen.findViewById(R.id.bt_gluss_save).performClick();
        assertTrue(toast("保存失败"));
    }
}

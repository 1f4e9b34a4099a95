/*
 * Robolectric tests for the blood-pressure entry screen, opened with a patient id and user 1001.
 * The save button checks that the systolic, diastolic and heart-rate fields are all filled, posts
 * the reading and finishes the screen. A second save for the same patient soon after is refused by
 * a toast. The measure button starts BleMeasureActivity, and its returned sys, dia and pul extras
 * fill the fields. The type helper fills the three fields, and toast polls for an expected toast
 * text for up to 10000 ms.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordBloodPressuresTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** As the bridge's jumpRecordBloodPressures(patientId, userId) opens it. */
    private static RecordBloodPressures open(String patientId) {
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordBloodPressures.class)
                .putExtra("patientId", patientId).putExtra("userId", "1001");
        return Robolectric.buildActivity(RecordBloodPressures.class, intent).setup().get();
    }

    private static void type(Activity a, String sys, String dia, String hr) {
        ((TextView) a.findViewById(R.id.et_blood_pressures_sysPress)).setText(sys);
        ((TextView) a.findViewById(R.id.et_blood_pressures_diaPress)).setText(dia);
        ((TextView) a.findViewById(R.id.et_blood_pressures_heartRate)).setText(hr);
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
    public void savesATypedReadingOnceAMinute() {
        RecordBloodPressures screen = open("2901");
        screen.findViewById(R.id.btn_blood_pressures_baocun).performClick();
        // The empty-field check runs before any request, so its toast is already there.
        assertEquals("收缩压或舒张压或心率不能为空", ShadowToast.getTextOfLatestToast());

        type(screen, "132", "84", "70");
        screen.findViewById(R.id.btn_blood_pressures_baocun).performClick();
        assertTrue(toast("保存成功"));
        assertTrue(screen.isFinishing());
        // A successful save leaves its patient id in GlobalVar.XueYapatientId.
        assertEquals("2901", GlobalVar.XueYapatientId);

        RecordBloodPressures again = open("2901");
        type(again, "130", "80", "68");
        again.findViewById(R.id.btn_blood_pressures_baocun).performClick();
        // The second save for patient 2901 comes within a minute of the first, so it is refused.
        // The expected text includes the trailing space.
        assertTrue(toast("已测量过血压,请一分钟后再次测量！ "));
    }

    /** 测量 opens the cuff screen (request 13); its reading fills the fields, and a high one asks for referral. */
    @Test
    public void aMeasuredReadingFillsTheFieldsAndAHighOneWarnsReferral() {
        RecordBloodPressures screen = open("2902");
        screen.findViewById(R.id.btn_blood_pressures_celiang).performClick();
        Intent measure = shadowOf(screen).getNextStartedActivity();
        assertEquals(BleMeasureActivity.class.getName(), measure.getComponent().getClassName());

        // Clears earlier toasts so the assertNull below shows that this reading raised no toast.
        ShadowToast.reset();
        shadowOf(screen).receiveResult(measure, Activity.RESULT_OK,
                new Intent().putExtra("sys", "185").putExtra("dia", "100").putExtra("pul", "90"));
        assertEquals("185", ((TextView) screen.findViewById(R.id.et_blood_pressures_sysPress)).getText().toString());
        assertEquals("90", ((TextView) screen.findViewById(R.id.et_blood_pressures_heartRate)).getText().toString());
        // A reading of 185/100 fills the fields without a referral warning.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The same measure intent is answered a second time, with the diastolic raised to 115.
        // Only that value changes, and now the referral toast appears.
        shadowOf(screen).receiveResult(measure, Activity.RESULT_OK,
                new Intent().putExtra("sys", "185").putExtra("dia", "115").putExtra("pul", "90"));
        assertEquals("需要转诊", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Covers the medical-record history screen and the two record screens it opens, against the shared
 * test server. open() sets the logged-in user, starts the screen and waits for the first patient's
 * records. The tests then add a record through MedicalRecordActivity and feed its result back,
 * switch patient through the item dialog, and open a record in EditMedicalRecordActivity. The last
 * test points webUrl at an unreachable address to check a failed load. The user and the web
 * address are static GlobalVar fields, so both are set before the screen is built and webUrl is
 * restored afterwards.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.DoctorMaintainMr;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatientDiseaseHistoryActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** As the bridge's jumpMedicalRecord() opens it; waits for the first patient's records. */
    private static PatientDiseaseHistoryActivity open() {
        // The logged-in user is the static GlobalVar.users, so it is set before the activity is
        // built. Only user_id is given.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        final PatientDiseaseHistoryActivity screen = Robolectric.buildActivity(PatientDiseaseHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PatientDiseaseHistoryActivity.class)).setup().get();
        // Records arrive asynchronously; a count above zero means the first patient's list has
        // loaded, and every test starts from that state.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(screen).getAdapter().getCount() > 0;
            }
        }, 10000));
        return screen;
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.mrh_listView);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** im_add opens the new-record screen (request 3); what it saves is listed when it returns. */
    @Test
    public void addsARecordAndListsItOnReturn() {
        final PatientDiseaseHistoryActivity screen = open();
        assertEquals("张三", text(screen, R.id.tv_patientname));
        assertEquals("56岁", text(screen, R.id.tv_patientage));
        // The count is kept for the comparison after the save, so the check holds whatever number
        // of records the fixture has.
        final int before = list(screen).getAdapter().getCount();

        screen.findViewById(R.id.im_add).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals("2001", add.getStringExtra("userPatientId"));
        // A cancelled return is delivered first. Because the final count must be exactly before +
        // 1, this also shows that cancelling adds no row.
        shadowOf(screen).receiveResult(add, Activity.RESULT_CANCELED, null);

        // The form is built from the same intent the history screen started, so it gets the same
        // userPatientId extra.
        MedicalRecordActivity form = Robolectric.buildActivity(MedicalRecordActivity.class, add).setup().get();
        // Submitting with an empty description must only warn and must not finish the form.
        form.findViewById(R.id.mr_subInfo).performClick();
        assertEquals("请填写病历内容", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.mr_descript)).setText("头晕两天，血压偏高。");
        form.findViewById(R.id.mr_subInfo).performClick();
        // Saving goes to the server, so the finish is polled for instead of checked at once.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        }, 10000));
        // The form's own result code and intent are handed back on the add request, as the system
        // would do on return.
        shadowOf(screen).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(screen).getAdapter().getCount() == before + 1;
            }
        }, 10000));
    }

    /** ln_patient switches to another patient, whose records (none here) are loaded. */
    @Test
    public void switchesPatient() {
        final PatientDiseaseHistoryActivity screen = open();
        screen.findViewById(R.id.ln_patient).performClick();
        // Item 1 of the patient dialog is the second patient. Name and age change at once, while
        // that patient's records load later.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("张小花", text(screen, R.id.tv_patientname));
        assertEquals("28岁", text(screen, R.id.tv_patientage));
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits for ln_zanwu, the no-records view, because the load finishes
                // after the switch; the list itself is then hidden.
                return screen.findViewById(R.id.ln_zanwu).getVisibility() == View.VISIBLE;
            }
        }, 10000));
        assertEquals(View.GONE, list(screen).getVisibility());
    }

    /** A row opens the record with its photos; its type is changed with the classify dialog. */
    @Test
    public void opensARecordWithItsPhotosAndClassifies() {
        PatientDiseaseHistoryActivity screen = open();
        ListView list = list(screen);
        // The list has no laid-out children here, so the row view comes from the adapter and is
        // passed to performItemClick for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        DoctorMaintainMr mr = (DoctorMaintainMr) edit.getSerializableExtra("doctorMr");
        // The row passes its record as the doctorMr extra, here id 3001.
        assertEquals("3001", mr.getDoctorMaintainMrId());

        EditMedicalRecordActivity record = Robolectric.buildActivity(EditMedicalRecordActivity.class, edit).setup().get();
        assertEquals("病史", text(record, R.id.mr_fenlei));
        assertEquals("2026-09-15", text(record, R.id.mr_showNowTime));
        assertEquals("高血压病史七年，规律服用氨氯地平。", text(record, R.id.mr_descript));
        // This record has photos, so the first photo slot is shown.
        assertEquals(View.VISIBLE, record.findViewById(R.id.mr_uploadInfo_1).getVisibility());

        record.findViewById(R.id.mr_classify).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cl_operation)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cl_medicine)).setChecked(true);
        // Checking two categories and closing the dialog writes each chosen label followed by two
        // spaces into mr_fenlei, replacing the earlier type.
        dialog.findViewById(R.id.cl_finishDialog).performClick();
        assertEquals("手术  药物  ", text(record, R.id.mr_fenlei));
        // Saving an edited record is not available and must only show the toast.
        record.findViewById(R.id.mr_subInfo).performClick();
        assertEquals("修改暂未开放，无法保存", ShadowToast.getTextOfLatestToast());
    }

    /** A load of records that fails closes the progress dialog and says so. */
    @Test
    public void aFailedLoadClosesTheProgressDialog() {
        // The screen opens with the real address first, so only the load after the patient switch
        // fails.
        PatientDiseaseHistoryActivity screen = open();
        String webUrl = GlobalVar.webUrl;
        // An address on the loopback host that the test expects nothing to answer. webUrl is
        // static and shared, so the finally block restores it for later tests.
        GlobalVar.webUrl = "http://127.0.0.1:1/web/";
        try {
            screen.findViewById(R.id.ln_patient).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            // The check for the closed progress dialog and the failure message is shared with
            // HealthRecordActivityTest.
            HealthRecordActivityTest.assertFailedLoadClosedTheDialog();
        } finally {
            GlobalVar.webUrl = webUrl;
        }
    }
}

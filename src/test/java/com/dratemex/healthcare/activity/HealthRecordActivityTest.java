/*
 * Exercises the health-record timeline screen under Robolectric against the server
 * Host.startServer runs once per class. Each test goes through open, which sets the logged-in
 * user, launches the screen for patient 2001 and blocks until the asynchronous load has filled
 * both the list and the header. The row helper then builds views straight from the list's adapter.
 * The tests cover date grouping, filtering from the title pop menu, failed loads, navigation from
 * rows and header, and row reuse in PatientHealthRecordCountAdapter, which the last test drives
 * directly with records built by Gson.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.adapter.PatientHealthRecordCountAdapter;
import com.dratemex.healthcare.model.BlPatientHealthrecordCount;
import com.dratemex.healthcare.model.Patient;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** As the bridge's jumpToHealthRecordsActivity(usersPatientId) opens it; waits for the timeline. */
    private static HealthRecordActivity open(final int rows) {
        // GlobalVar.users is static and read by the screen, so it is set before the build; the
        // userId of 1001 that rowsAndHeaderOpenTheirScreens expects on the Step intent comes from
        // here.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthRecordActivity.class)
                .putExtra("userPatientId", "2001");
        final HealthRecordActivity screen = Robolectric.buildActivity(HealthRecordActivity.class, intent).setup().get();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the row count and the header name must match, so open returns only once the
                // timeline and the patient header are both filled; a wrong rows value makes the
                // assertTrue fail after the 10000 wait.
                return list(screen).getAdapter().getCount() == rows
                        && "张三".equals(((TextView) screen.findViewById(R.id.hr_username)).getText().toString());
            }
        }, 10000));
        return screen;
    }

    private static ListView list(HealthRecordActivity screen) {
        return (ListView) screen.findViewById(R.id.hr_list_patient);
    }

    private static View row(HealthRecordActivity screen, int position) {
        ListView list = list(screen);
        // Passing null as convertView makes the adapter inflate a new row for that position, so
        // the asserts do not depend on which rows the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Inpatient rows holding sort 3 are left out; a date shows once over the rows that share it. */
    @Test
    public void showsTheTimelineGroupedByDate() {
        HealthRecordActivity screen = open(5);
        assertEquals("男", ((TextView) screen.findViewById(R.id.hr_sex)).getText().toString());

        View first = row(screen, 0);
        // Rows 0 and 1 share a date, so only the first shows the date header and row 1 hides it;
        // row 2 starts the 2026-11-20 group.
        assertEquals(View.VISIBLE, first.findViewById(R.id.phr_dateitem).getVisibility());
        assertEquals("2026-12-10", text(first, R.id.phr_reportDate));
        assertEquals("自测血压", text(first, R.id.phr_hospitalName));
        assertEquals(View.GONE, row(screen, 1).findViewById(R.id.phr_dateitem).getVisibility());
        View outpatient = row(screen, 2);
        assertEquals("2026-11-20", text(outpatient, R.id.phr_reportDate));
        assertEquals("门诊", text(outpatient, R.id.phr_type));
        assertEquals(View.VISIBLE, outpatient.findViewById(R.id.phr_chufang).getVisibility());
        assertEquals(View.GONE, outpatient.findViewById(R.id.phr_bingli).getVisibility());
    }

    /** The pop menu filters by sort code; 处方 cannot filter; 全部信息 lists everything again. */
    @Test
    public void thePopMenuFiltersTheTimeline() {
        final HealthRecordActivity screen = open(5);
        screen.findViewById(R.id.btn_title_popmenu).performClick();
        // The menu is not part of the activity's view tree, so it is taken as the latest
        // PopupWindow from the application's shadow; its content children are the menu items in
        // order.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ViewGroup items = (ViewGroup) menu.getContentView();
        // Item 0 narrows the five rows to two; the filtered list is loaded again from the server,
        // hence the wait.
        items.getChildAt(0).performClick();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(screen).getAdapter().getCount() == 2;
            }
        }, 10000));

        // Item 2 (处方) only shows a toast and leaves the list as it is; item 5 (全部信息) reloads all
        // five rows.
        items.getChildAt(2).performClick();
        assertEquals("此项暂不支持筛选！", ShadowToast.getTextOfLatestToast());
        items.getChildAt(5).performClick();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(screen).getAdapter().getCount() == 5;
            }
        }, 10000));
    }

    /** A filter or full load that fails closes the progress dialog and says so. */
    @Test
    public void aFailedLoadClosesTheProgressDialog() {
        HealthRecordActivity screen = open(5);
        screen.findViewById(R.id.btn_title_popmenu).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String webUrl = GlobalVar.webUrl;
        // Port 1 on the loopback address makes each request fail to connect; the old URL is put
        // back in the finally block because GlobalVar is static and later tests need the real
        // server.
        GlobalVar.webUrl = "http://127.0.0.1:1/web/";
        try {
            for (int item : new int[]{0, 5}) {
                // Clearing the toast keeps the 请求失败 left by item 0 from satisfying the wait for
                // item 5.
                ShadowToast.reset();
                items.getChildAt(item).performClick();
                assertFailedLoadClosedTheDialog();
            }
        } finally {
            GlobalVar.webUrl = webUrl;
        }
    }

    /** Waits for the "请求失败" toast of a failed load; the progress dialog must be closed by then. */
    static void assertFailedLoadClosedTheDialog() {
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请求失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        // The dialog is checked only after the failure toast, so the test does not pass merely
        // because the dialog had not opened yet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A row opens its own screen by type; the header opens the patient's details. */
    @Test
    public void rowsAndHeaderOpenTheirScreens() {
        HealthRecordActivity screen = open(5);
        ListView list = list(screen);
        // Position and id are both the row index; each click starts one activity, read back in
        // order with getNextStartedActivity.
        list.performItemClick(row(screen, 0), 0, 0);
        Intent pressure = shadowOf(screen).getNextStartedActivity();
        assertEquals(BloodPic.class.getName(), pressure.getComponent().getClassName());
        // USER_PATIENT_ID is the userPatientId extra that open passed in.
        assertEquals("2001", pressure.getStringExtra("USER_PATIENT_ID"));
        list.performItemClick(row(screen, 1), 1, 1);
        Intent steps = shadowOf(screen).getNextStartedActivity();
        assertEquals(Step.class.getName(), steps.getComponent().getClassName());
        assertEquals("1001", steps.getStringExtra("userId"));
        list.performItemClick(row(screen, 2), 2, 2);
        String url = shadowOf(screen).getNextStartedActivity().getStringExtra("URL");
        // Only the prefix is checked, so more query parameters may follow out_pat_id; the URL
        // itself is the failure message.
        assertTrue(url, url.startsWith(GlobalVar.httpUrl + "suiFangPatient/showPatientHealthrecord.html?out_pat_id=OP1001"));

        screen.findViewById(R.id.im_patientDetail).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals("1970-05-12", ((Patient) details.getSerializableExtra("patient")).getBirthdate());
        // Building PatientBasicInformationActivity from the same intent checks that the
        // Serializable patient carries the phone number through to that screen.
        PatientBasicInformationActivity info = Robolectric.buildActivity(PatientBasicInformationActivity.class, details)
                .setup().get();
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.pbi_patientPhoneNum)).getText().toString());
    }

    /** A reused row shows only its own record: a follow-up has no type text, a 诊疗记录 without sorts no icon. */
    @Test
    public void aReusedRowShowsOnlyItsOwnRecord() {
        List<BlPatientHealthrecordCount> records = new Gson().fromJson("["
                + "{\"type\":\"1\",\"treat_date\":\"2026-11-20\",\"sort\":\"0,1,7\",\"hospital_name\":\"市第一人民医院\"},"
                + "{\"type\":\"3\",\"treat_date\":\"2026-11-10\",\"sort\":\"\",\"hospital_name\":\"市第一人民医院\"},"
                + "{\"type\":\"2\",\"treat_date\":\"2026-11-01\",\"sort\":\"\",\"hospital_name\":\"\"}]",
                new TypeToken<List<BlPatientHealthrecordCount>>() {}.getType());
        PatientHealthRecordCountAdapter adapter = new PatientHealthRecordCountAdapter(RuntimeEnvironment.getApplication(), records, null);
        View row = adapter.getView(0, null, null);
        // Handing row back as convertView binds record 0 into the same view object, which is then
        // rebound to record 1, a type 3 follow-up.
        assertEquals("门诊", text(adapter.getView(0, row, null), R.id.phr_type));
        adapter.getView(1, row, null);
        assertEquals("高血压随访", text(row, R.id.phr_hospitalName));
        assertEquals("", text(row, R.id.phr_type));

        // Rebinding record 0, whose sort is "0,1,7", first puts its state back into the row, so
        // the asserts below show that binding record 2, with an empty sort and hospital name,
        // clears it and falls back to 诊疗记录.
        adapter.getView(0, row, null);
        adapter.getView(2, row, null);
        assertEquals("诊疗记录", text(row, R.id.phr_hospitalName));
        assertEquals(View.GONE, row.findViewById(R.id.phr_chufang).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.phr_jiancha).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.phr_taiixn).getVisibility());
    }
}

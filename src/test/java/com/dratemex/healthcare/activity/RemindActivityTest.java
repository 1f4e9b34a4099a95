/*
 * Robolectric tests drive RemindActivity through its clicks: choosing a patient, opening the drug
 * picker with that patient's card data, returning a picked drug, picking times in a dialog and
 * pressing the finish button. They then inspect the alarms recorded by the shadow AlarmManager.
 * Host.startServer runs once per class, and login sets GlobalVar.users before each test, so every
 * screen opens for user 1001 unless a test replaces it. openWithPatients returns only once the
 * first patient's name is shown. pickTime and alarms wrap the dialog and AlarmManager shadows that
 * the assertions read.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.receiver.AlarmReceiver;
import com.dratemex.healthcare.util.AlarmManagerUtil;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Before
    public void login() {
        // Gson fills only user_id here. The tests that expect the 1001 patient list rely on this
        // running before each test, and the last test overwrites it before building its activity.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
    }

    /**
     * setup() takes the activity through create, start and resume. The assertion then fails unless
     * Host.await reports, within the 5000 limit, that the person field shows the first patient's
     * name. Callers can therefore assume the patient list and its default choice are in place.
     */
    private static RemindActivity openWithPatients() {
        final RemindActivity activity = Robolectric.buildActivity(RemindActivity.class).setup().get();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "张三".equals(text(activity, R.id.person_drug));
            }
        }, 5000));
        return activity;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * activity has no view with that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The click opens an AlertDialog whose view is cast to TimePicker. Hour and minute are set
     * before the positive button is clicked, so the confirmed time is the one set here. Idling the
     * main looper then runs pending work, so the field text and preferences are current when the
     * caller asserts.
     */
    private static void pickTime(RemindActivity activity, int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The shadow records each scheduled alarm, with its trigger time and PendingIntent, so the
     * tests can read alarms instead of waiting for them to fire.
     */
    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** F1: the patient's card opens the drug picker, the picked drug and a time are set, 完成 sets a daily alarm. */
    @Test
    public void picksDrugsFromThePrescriptionAndSetsADailyAlarm() {
        RemindActivity activity = openWithPatients();
        activity.findViewById(R.id.bt_drug).performClick();
        // getNextStartedActivity returns the oldest recorded start and removes it, so later checks
        // see only newer starts.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrugLibraryActivity.class.getName(), pick.getComponent().getClassName());
        // The three extras carry the default patient's hospital code, card number and outpatient
        // ids; the second test below expects different values for another patient.
        assertEquals("0539_0003", pick.getStringExtra("orgcode"));
        assertEquals("370102198001011234", pick.getStringExtra("idnum"));
        assertEquals("100234", pick.getStringExtra("outpatidlist"));

        // The picker is built from the very intent RemindActivity sent, so it sees the same
        // extras. Its two-row list fills asynchronously and is awaited before any click.
        DrugLibraryActivity library = Robolectric.buildActivity(DrugLibraryActivity.class, pick).setup().get();
        final ListView list = (ListView) library.findViewById(R.id.drugList);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        }, 5000));
        // Confirming with nothing checked must only show a toast. That is why this click comes
        // before a row is checked.
        library.findViewById(R.id.bt_medicineSearch_ok).performClick();
        assertEquals("请选择药品", ShadowToast.getTextOfLatestToast());
        // A null convertView makes the adapter inflate a fresh row; clicking it checks the first
        // drug.
        View first = list.getAdapter().getView(0, null, list);
        first.performClick();
        // the checked row's view, reused for the second drug, shows that drug unchecked
        assertFalse(((CheckBox) list.getAdapter().getView(1, first, list).findViewById(R.id.cb_medicineSelected)).isChecked());
        library.findViewById(R.id.bt_medicineSearch_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        // receiveResult hands the picker's result back to RemindActivity as the system would,
        // matching it to the original request by the pick intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(library).getResultIntent());
        assertEquals("硝苯地平缓释片", text(activity, R.id.drugName));
        assertEquals("10mg", text(activity, R.id.jiliang));

        pickTime(activity, R.id.firstTime, 8, 30);
        assertEquals("08:30", text(activity, R.id.firstTime));
        // By the time a time is picked, the chosen drug name is also in the DrugName preferences
        // file.
        assertEquals("硝苯地平缓释片", activity.getSharedPreferences("DrugName", 0).getString("drugName", ""));

        activity.findViewById(R.id.finish_button).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).getNextScheduledAlarm();
        // With no repeat chosen, the trigger must equal nextAlarmTime with 0 as its day argument
        // at 08:30. The fired intent repeats every 24*60*60*1000 = 86,400,000 ms, one day.
        assertEquals(AlarmManagerUtil.nextAlarmTime(System.currentTimeMillis(), 0, 8, 30), alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(24 * 60 * 60 * 1000L, fired.getLongExtra("intervalMillis", -1));
        assertEquals(1, fired.getIntExtra("soundOrVibrator", -1));
        assertEquals("闹钟设置成功", ShadowToast.getTextOfLatestToast());
        // A successful finish shows the success toast and closes the screen.
        assertTrue(activity.isFinishing());
    }

    /** An unpicked time or an empty dose sets nothing; chosen weekdays set one weekly alarm per day. */
    @Test
    public void refusesAnEmptyDoseAndSetsOneAlarmPerChosenWeekday() {
        RemindActivity activity = openWithPatients();
        // Only a time is picked, with no drug and no dose, so pressing finish must be refused.
        pickTime(activity, R.id.secondTime, 7, 0);
        activity.findViewById(R.id.finish_button).performClick();
        assertEquals("药品或者剂量为空，清先选择药品，然后选择时间", ShadowToast.getTextOfLatestToast());
        // The refusal schedules nothing and leaves the screen open.
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
        assertFalse(activity.isFinishing());

        // The repeat row opens a PopupWindow, fetched from the application shadow. Checking the
        // first and third weekday boxes and confirming joins their labels with a comma and
        // dismisses the popup.
        activity.findViewById(R.id.ln_repeat).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.cb_week1).performClick();
        popup.getContentView().findViewById(R.id.cb_week3).performClick();
        popup.getContentView().findViewById(R.id.bt_cycle_sure).performClick();
        assertEquals("周一,周三", text(activity, R.id.tv_repeat_value));
        assertFalse(popup.isShowing());

        ((TextView) activity.findViewById(R.id.jiliang)).setText("1片");
        activity.findViewById(R.id.finish_button).performClick();
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms(activity).getScheduledAlarms();
        // Each chosen weekday gets its own alarm, repeating every 7*24*60*60*1000 = 604,800,000
        // ms. Each trigger must match nextAlarmTime for day 1 or day 3 at 07:00, and the last
        // check rules out both alarms landing on the same time.
        assertEquals(2, set.size());
        long now = System.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            assertEquals(7 * 24 * 60 * 60 * 1000L, shadowOf(alarm.operation).getSavedIntent().getLongExtra("intervalMillis", -1));
            assertTrue(alarm.triggerAtTime == AlarmManagerUtil.nextAlarmTime(now, 1, 7, 0)
                    || alarm.triggerAtTime == AlarmManagerUtil.nextAlarmTime(now, 3, 7, 0));
        }
        assertTrue(set.get(0).triggerAtTime != set.get(1).triggerAtTime);
    }

    /** The patient picked from the list brings his own card to the drug picker, or none. */
    @Test
    public void thePickedPatientsCardOpensTheDrugPicker() {
        RemindActivity activity = openWithPatients();
        activity.findViewById(R.id.ln_person).performClick();
        // Item 1 of the patient dialog is the second patient, whose own card extras must reach the
        // picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("张小明", text(activity, R.id.person_drug));
        activity.findViewById(R.id.bt_drug).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("370102201001015678", pick.getStringExtra("idnum"));
        assertEquals("100567", pick.getStringExtra("outpatidlist"));

        activity.findViewById(R.id.ln_person).performClick();
        // Item 2 is a patient without a card. The picker must not start, and a toast reports the
        // missing card binding.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("张小红", text(activity, R.id.person_drug));
        activity.findViewById(R.id.bt_drug).performClick();
        assertEquals("该就诊人尚未绑定医院就诊卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A patient without a bound card cannot open the drug picker. */
    @Test
    public void aPatientWithoutACardCannotPickDrugs() {
        // Replaces the user set by login before the activity is built, so user 1002's patients
        // load; the default one has no card.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1002\"}", Users.class);
        final RemindActivity activity = Robolectric.buildActivity(RemindActivity.class).setup().get();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "李四".equals(text(activity, R.id.person_drug));
            }
        }, 5000));
        activity.findViewById(R.id.bt_drug).performClick();
        assertEquals("该就诊人尚未绑定医院就诊卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

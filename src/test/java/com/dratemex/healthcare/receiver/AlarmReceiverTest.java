/*
 * Robolectric tests of the alarm receivers. An alarm is scheduled through AlarmManagerUtil, and
 * its saved PendingIntent is read back from the shadow alarm manager and passed straight to
 * AlarmReceiver.onReceive. The receiver must open the alarm screen with the message and flag
 * extras. When the intent's interval is non-zero, it must also schedule the same id again one
 * interval later. The medicine receiver is checked through the notification it posts.
 */
package com.dratemex.healthcare.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dratemex.healthcare.activity.ClockAlarmActivity;
import com.dratemex.healthcare.activity.RemindActivity;
import com.dratemex.healthcare.util.AlarmManagerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The shadow gives access to the alarms scheduled on the application's alarm manager.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** F2: the alarm the reminder set rings the alarm screen and re-arms itself one interval later. */
    @Test
    public void aRepeatingAlarmOpensTheAlarmScreenAndReArms() {
        AlarmManagerUtil.setAlarm(app, 2, 7, 0, 1, 3, "闹钟响了", 2);
        // The saved intent of the scheduled PendingIntent is the intent that would be delivered
        // when the alarm fires.
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();

        // Taken before onReceive, this bounds the re-armed time from below; the current time after
        // the call bounds it from above.
        long before = System.currentTimeMillis();
        new AlarmReceiver().onReceive(app, fired);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockAlarmActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("闹钟响了", screen.getStringExtra("msg"));
        assertEquals(2, screen.getIntExtra("flag", -1));

        ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
        // 7 × 24 × 60 × 60 × 1000 = 604800000 ms, one week, the interval this reminder repeats at.
        long week = 7 * 24 * 60 * 60 * 1000L;
        assertTrue(next.triggerAtTime >= before + week && next.triggerAtTime <= System.currentTimeMillis() + week);
        // The re-armed alarm keeps id 1.
        assertEquals(1, shadowOf(next.operation).getSavedIntent().getIntExtra("id", -1));
    }

    /** A ring-once alarm is not set again. */
    @Test
    public void aOnceAlarmIsNotReArmed() {
        AlarmManagerUtil.setAlarm(app, 1, 7, 0, 0, 0, "闹钟响了", 1);
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        // A ring-once alarm carries interval 0, which the receiver reads as no repeat.
        assertEquals(0, fired.getLongExtra("intervalMillis", -1));
        new AlarmReceiver().onReceive(app, fired);
        assertEquals(ClockAlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // getNextScheduledAlarm returns null here, so the receiver scheduled nothing for a 0
        // interval.
        assertNull(alarms().getNextScheduledAlarm());
    }

    /** The medicine notification opens the reminder screen. */
    @Test
    public void theMedicineNotificationOpensTheReminder() {
        // The receiver gets a plain intent to itself and posts notification id 1 with the medicine
        // text.
        new AlarmXiaoxiReceiver().onReceive(app, new Intent(app, AlarmXiaoxiReceiver.class));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("百灵健康提醒您：该用药了！", shadowOf(notification).getContentText().toString());
        // The notification's content intent targets RemindActivity, so tapping it opens the
        // reminder screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RemindActivity.class.getName(), open.getComponent().getClassName());
    }
}

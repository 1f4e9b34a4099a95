/*
 * Schedules reminder alarms that broadcast to AlarmReceiver. setAlarm turns the repeat kind into
 * an interval and packs the interval, text, id and sound mode into an intent. It then hands that
 * intent, together with the time from nextAlarmTime, to setAlarmTime. Each call registers a single
 * exact one-shot alarm; the interval only travels in the extras.
 */
package com.dratemex.healthcare.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dratemex.healthcare.receiver.AlarmReceiver;

import java.util.Calendar;

/**
 * 闹钟工具: 设置提醒, 到点时广播给 AlarmReceiver
 */
public class AlarmManagerUtil {

    /** 每天 */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * 用同一个 intent (同一个 id) 重新设置闹钟, AlarmReceiver 用它设置下一次重复的提醒
     */
    public static void setAlarmTime(Context context, long timeInMillis, Intent intent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The id extra serves as the request code, and a missing id means 0. FLAG_CANCEL_CURRENT
        // drops any pending broadcast with the same id, so setting an alarm with an existing id
        // replaces the earlier one.
        PendingIntent sender = PendingIntent.getBroadcast(context, intent.getIntExtra("id", 0),
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // From KitKat on, set may be delayed or batched by the system, so setExact is used to keep
        // the given time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
        }
    }

    /**
     * @param flag            0 每天, 1 只响一次, 2 每周
     * @param id              闹钟的 id (PendingIntent 的 requestCode)
     * @param week            每周闹钟的星期: 1 周一 ... 7 周日; 其他闹钟为 0
     * @param tips            提醒的文字
     * @param soundOrVibrator 0 震动, 1 铃声, 2 铃声和震动
     */
    public static void setAlarm(Context context, int flag, int hour, int minute, int id, int week,
                                String tips, int soundOrVibrator) {
        // A one-shot alarm (flag 1), or any unknown flag, keeps an interval of 0.
        long intervalMillis = 0;
        if (flag == 0) {
            intervalMillis = DAY_MILLIS;
        } else if (flag == 2) {
            intervalMillis = 7 * DAY_MILLIS;
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("intervalMillis", intervalMillis);
        intent.putExtra("msg", tips);
        intent.putExtra("id", id);
        intent.putExtra("soundOrVibrator", soundOrVibrator);
        setAlarmTime(context, nextAlarmTime(System.currentTimeMillis(), week, hour, minute), intent);
    }

    /**
     * 下一次提醒的时间: week 为 0 时是今天的 hour:minute, 已过则明天;
     * week 为 1..7 (周一..周日) 时是那一天的 hour:minute, 已过则下周
     */
    public static long nextAlarmTime(long now, int week, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (week == 0) {
            if (calendar.getTimeInMillis() <= now) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            // Calendar 的星期从周日 (1) 开始, 周一为 2
            int days = (week % 7 + 1 - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7;
            calendar.add(Calendar.DAY_OF_MONTH, days);
            // On the same weekday with the time already past, days is 0, so the alarm moves a full
            // week on.
            if (calendar.getTimeInMillis() <= now) {
                calendar.add(Calendar.DAY_OF_MONTH, 7);
            }
        }
        return calendar.getTimeInMillis();
    }
}

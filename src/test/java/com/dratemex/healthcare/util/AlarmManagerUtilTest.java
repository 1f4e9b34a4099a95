package com.dratemex.healthcare.util;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class AlarmManagerUtilTest {

    /** Wednesday 2026-12-16 at the given time. */
    private static long wednesday(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.DECEMBER, 16, hour, minute);
        return c.getTimeInMillis();
    }

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Every day and once: today if the time is still ahead, else tomorrow. */
    @Test
    public void dailyTimeIsTodayOrTomorrow() {
        long now = wednesday(9, 0);
        assertEquals(wednesday(21, 15), AlarmManagerUtil.nextAlarmTime(now, 0, 21, 15));
        assertEquals(wednesday(8, 30) + DAY, AlarmManagerUtil.nextAlarmTime(now, 0, 8, 30));
        assertEquals(wednesday(9, 0) + DAY, AlarmManagerUtil.nextAlarmTime(now, 0, 9, 0));
    }

    /** Weekly: week 1..7 is Monday..Sunday; a passed time on the same weekday goes to next week. */
    @Test
    public void weeklyTimeIsTheNextChosenWeekday() {
        long now = wednesday(9, 0);
        assertEquals(wednesday(8, 0) + 5 * DAY, AlarmManagerUtil.nextAlarmTime(now, 1, 8, 0));
        assertEquals(wednesday(10, 0), AlarmManagerUtil.nextAlarmTime(now, 3, 10, 0));
        assertEquals(wednesday(8, 0) + 7 * DAY, AlarmManagerUtil.nextAlarmTime(now, 3, 8, 0));
        assertEquals(wednesday(8, 0) + 4 * DAY, AlarmManagerUtil.nextAlarmTime(now, 7, 8, 0));
    }
}

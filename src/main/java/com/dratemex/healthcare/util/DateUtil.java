/*
 * Converts between Date and text in one fixed pattern. Each call builds its own SimpleDateFormat,
 * so no formatter is shared across threads.
 */
package com.dratemex.healthcare.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串的转换, 格式 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** 字符串转日期, 格式不符返回 null */
    public static Date str2Date(String str) {
        try {
            // The default lenient parsing can accept out-of-range fields, such as month 13, by
            // rolling them over.
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 日期转字符串, null 返回 "" */
    public static String date2Str(Date date) {
        return date == null ? "" : new SimpleDateFormat(FORMAT, Locale.CHINA).format(date);
    }
}

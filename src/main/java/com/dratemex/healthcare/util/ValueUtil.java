/*
 * Null-or-zero-length string checks. Nothing is trimmed, so a string of spaces counts as not
 * empty.
 */
package com.dratemex.healthcare.util;

/**
 * 字符串判空
 */
public class ValueUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}

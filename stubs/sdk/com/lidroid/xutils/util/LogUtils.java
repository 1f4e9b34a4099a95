/*
 * Stand-in for xUtils 2's LogUtils, written for this project: logs to android.util.Log under one tag.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "healthcare";
    public static boolean allowI = true;

    public static void d(String content) {
        Log.d(TAG, String.valueOf(content));
    }

    public static void i(String content) {
        if (allowI) {
            Log.i(TAG, String.valueOf(content));
        }
    }
}

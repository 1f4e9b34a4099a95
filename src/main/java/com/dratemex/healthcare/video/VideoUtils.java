/*
 * Holds one duration-formatting helper.
 */
package com.dratemex.healthcare.video;

import java.util.Locale;

public class VideoUtils {

    /** 秒数转为 HH:mm:ss，未知（负数）时为 --:--:-- */
    public static String seconds2HH_mm_ss(long seconds) {
        if (seconds < 0) {
            return "--:--:--";
        }
        // For example, 3725 s gives 3725/3600 = 1, 125/60 = 2 and 5, so 01:02:05. Hours above 99
        // simply widen that field.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}

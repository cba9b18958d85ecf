/*
 * Null-safe emptiness and key checks, countdown formatting, and calendar fields of a Unix time
 * given in seconds, read in the default time zone.
 */
package com.dorderex.sdk.android.code.utils;

import java.util.Calendar;
import java.util.Map;

public class CommonUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean containsKey(Map<?, ?> map, Object key) {
        return map != null && map.containsKey(key);
    }

    /**
     * Seconds as HH:mm:ss; hours go past 24.
     */
    public static String formatCountdown(long seconds) {
        // Example: 90061 gives 25:01:01, and 360000 gives 100:00:00.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static int getHour(long seconds) {
        return calendar(seconds).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long seconds) {
        return calendar(seconds).get(Calendar.MINUTE);
    }

    /**
     * 0 Sunday .. 6 Saturday.
     */
    public static int getDayOfWeek(long seconds) {
        // Calendar.SUNDAY is 1, so Sunday maps to 0 and Saturday, which is 7, maps to 6.
        return calendar(seconds).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private static Calendar calendar(long seconds) {
        Calendar calendar = Calendar.getInstance();
        // Seconds become milliseconds; the calendar uses the default time zone.
        calendar.setTimeInMillis(seconds * 1000L);
        return calendar;
    }
}

/*
 * Id and time-formatting helpers.
 */
package com.dorderex.sdk.android.code.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class SdkUtils {

    /**
     * A new unique id on every call.
     */
    public static String generateId(Context context) {
        return UUID.randomUUID().toString();
    }

    public static String formatTimestamp(long seconds) {
        // Seconds are scaled to milliseconds and formatted in the default locale and time zone;
        // for example, 0 gives 1970-01-01 00:00 in UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}

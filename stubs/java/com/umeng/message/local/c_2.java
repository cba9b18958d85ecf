// Stand-in for Umeng's date helper of local notifications.
package com.umeng.message.local;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class c_2 {
    static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Epoch millis of a "yyyy-MM-dd HH:mm:ss" date time; throws on other text. */
    public static long a(String dateTime) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        format.setLenient(false);
        return format.parse(dateTime).getTime();
    }
}

// Stand-in for Umeng's local notification: id, title, content, date time "yyyy-MM-dd HH:mm:ss",
// repeat count, repeating unit (0 none, 2 month, 3 day) and interval in units.
package com.umeng.message.local;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class b {
    private String id, title, content, dateTime;
    private int repeats, unit, interval = 1;

    public String a() { return id; }
    public void a(String id) { this.id = id; }
    public String b() { return title; }
    public void b(String title) { this.title = title; }
    public String c() { return content; }
    public void c(String content) { this.content = content; }
    public void d(String dateTime) { this.dateTime = dateTime; }
    public void g(int repeats) { this.repeats = repeats; }
    public int h() { return unit; }
    public void h(int unit) { this.unit = unit; }
    public void i(int interval) { this.interval = interval; }

    /** When it fires next: the date time, or for a repeating one its first occurrence after now (null if unreadable). */
    public String p() {
        if (unit == 0) return dateTime;
        try {
            long start = c_2.a(dateTime);
            Calendar next = Calendar.getInstance();
            for (int n = 0; n <= repeats; n++) {
                next.setTimeInMillis(start);
                next.add(unit == 2 ? Calendar.MONTH : Calendar.DATE, n * interval);
                if (next.getTimeInMillis() > System.currentTimeMillis()) break;
            }
            return new SimpleDateFormat(c_2.FORMAT).format(next.getTime());
        } catch (Exception e) {
            return null;
        }
    }
}

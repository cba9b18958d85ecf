/*
 * Covers local pushes scheduled through AlarmManager and notifications, and remote pushes handed
 * to PushAgent as click or deliver. The setup method starts a fresh game with device push on and
 * keeps the alarm shadow for the tests. message builds a push for a given page together with the
 * value "42". received counts how many lines the game got with a given prefix.
 */
package com.dorderex.SunEra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.umeng.message.PushAgent;
import com.umeng.message.a.a_2;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Local push, remote push.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private AppActivity game;
    private ShadowAlarmManager alarms;

    @Before
    public void start() throws Exception {
        game = GameHarness.start();
        // Push is switched on here, and switchTagsAndCancel turns it off itself to test the off
        // state.
        game.CASetDevicePushOnOff(true);
        alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void repeatingAlarmReachesTheGameAndIsRearmed() throws Exception {
        game.CARepeatedPush("daily", "Come back", 0, 0, true, "20:00:00");
        // Firing the alarm delivers the push to the game tagged "daily".
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        GameHarness.await("CAEventReceivePush(tag,daily)");
        // One alarm is still scheduled after firing, so the repeating push was set again.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aDelayedPushShowsAtItsTimeUnlessCancelled() {
        // Formats a time two seconds ahead in the pattern CADelayPush takes.
        String soon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 2000));
        game.CADelayPush("gift", "Free gift", soon);
        game.CADelayPush("gone", "Gone", soon);
        game.CACancelPush("gone");
        NotificationManager shown = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // idle runs only the work already due, so no notification shows yet.
        GameHarness.idle();
        assertEquals(0, shadowOf(shown).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only "gift" shows, because "gone" was cancelled before its time.
        assertEquals(1, shadowOf(shown).size());
        assertEquals("Free gift", shadowOf(shadowOf(shown).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void clickBeforeTheGameIsReadyReachesItOnce() throws Exception {
        // The first activity is destroyed before the click, so no game is ready to receive the
        // push.
        GameHarness.controller.pause().stop().destroy();
        a_2 message = message("1100");
        PushAgent.getInstance(game).click(message);
        AppActivity again = Robolectric.buildActivity(AppActivity.class).setup().get();
        GameHarness.idle();
        // The click is held until the game reports it has loaded.
        assertEquals(0, received("CAEventReceivePush"));
        again.CAOnGameLoaded();
        GameHarness.await("CAEventReceivePush(challenge,42)");
        // A second load report does not replay the push, and clicking the same message again adds
        // nothing, so the count stays at 1.
        again.CAOnGameLoaded();
        PushAgent.getInstance(game).click(message);
        GameHarness.idle();
        assertEquals(1, received("CAEventReceivePush"));
        PushAgent.getInstance(game).click(message("1000"));
        // Page 1000 reaches the game as "top" with an empty value.
        GameHarness.await("CAEventReceivePush(top,)");
    }

    @Test
    public void repeatingDatesAreTheNextDayOfMonthWeekOrDay() {
        // A repeating push on day 15 must trigger on the 15th within 31 days, and weekday 3 must
        // trigger on a Wednesday within 7 days.
        Calendar monthly = next(15, 3, true, 31);
        assertEquals(15, monthly.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.WEDNESDAY, next(0, 3, true, 7).get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void switchTagsAndCancel() {
        // With push off, new local pushes are not scheduled and a delivered remote push shows no
        // notification.
        game.CASetDevicePushOnOff(false);
        assertFalse(game.CAIsDevicePushOpened());
        game.CADelayPush("once", "t", "2099-01-01 10:00:00");
        game.CARepeatedPush("daily", "t", 0, 0, true, "08:30:00");
        assertTrue(PushAgent.getInstance(game).findAllLocalNotifications().isEmpty());
        NotificationManager shown = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        PushAgent.getInstance(game).deliver(message("1100"));
        assertEquals(0, shadowOf(shown).size());
        game.CASetDevicePushOnOff(true);
        PushAgent.getInstance(game).deliver(message("1100"));
        assertEquals(1, shadowOf(shown).size());

        game.CADelayPush("k", "t", "2099-01-01 10:00:00");
        game.CARepeatedPush("k", "t", 0, 3, true, "09:00:00");
        // A delayed push and a repeated push sharing the tag "k" give one local notification and
        // one alarm.
        assertEquals(1, PushAgent.getInstance(game).findAllLocalNotifications().size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Cancelling by tag removes both the notification and the alarm.
        game.CACancelPush("k");
        assertTrue(PushAgent.getInstance(game).findAllLocalNotifications().isEmpty());
        assertNull(alarms.peekNextScheduledAlarm());
        game.CARepeatedPush("a", "t", 0, 0, true, "08:30:00");
        game.CACleanAllPush();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /** The alarm of a repeating push at 08:30: after now and within the given days. */
    private Calendar next(int dayOfMonth, int weekday, boolean daily, int days) {
        // Clearing first makes the next alarm the one for this push alone.
        game.CACleanAllPush();
        game.CARepeatedPush("k", "t", dayOfMonth, weekday, daily, "08:30:00");
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        long ahead = at.getTimeInMillis() - System.currentTimeMillis();
        // The alarm must lie ahead of now, within the given number of days plus one hour.
        assertTrue(ahead > 0 && ahead <= days * 86400000L + 3600000L);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        return at;
    }

    /**
     * Puts the page under key1 and "42" under key2. Page 1100 reaches the game as "challenge,42".
     */
    private static a_2 message(String page) {
        a_2 message = new a_2();
        message.h = "m" + page;
        message.B = new HashMap<>();
        message.B.put("key1", page);
        message.B.put("key2", "42");
        return message;
    }

    private static int received(String prefix) {
        int count = 0;
        // Loops over a copy because the game's list can grow while the count runs.
        for (String line : new ArrayList<>(Cocos2dxActivity.calls)) {
            if (line.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }
}

/*
 * Checks the start, pause, resume and exit path of AppActivity and its simple device queries. Each
 * test starts from GameHarness.start and reads the events the game received.
 */
package com.dorderex.SunEra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.TimeZone;

/**
 * Start, lifecycle and leaving, SDK basics, device and time.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void startSignsInAsGuestAndResumes() throws Exception {
        AppActivity game = GameHarness.start();
        GameHarness.await("EventApplicationResume()");
        // The guest sign-in announces a credit of 100, the balance the challenge tests count from.
        GameHarness.await("CAEventCreditChanged(100)");
        assertTrue(game.CAIsGuestLoggin());
        assertFalse(game.CAIsAccountLoggin());
    }

    @Test
    public void pauseResumeExitAndLocaleChange() throws Exception {
        AppActivity game = GameHarness.start();
        GameHarness.controller.pause();
        GameHarness.await("EventApplicationPause()");
        // The startup resume line is still in the log, so clearing it makes the next await wait
        // for the new resume.
        GameHarness.clear();
        GameHarness.controller.resume();
        GameHarness.await("EventApplicationResume()");
        game.exitGame();
        GameHarness.idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(game.getString(R.string.app_name), shadowOf(exit).getMessage().toString());
        game.CAShowUserCenter();
        GameHarness.idle();
        Dialog center = ShadowDialog.getLatestDialog();
        // A locale change finishes the activity and dismisses the user-center dialog that is open.
        game.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        GameHarness.idle();
        assertTrue(game.isFinishing());
        assertFalse(center.isShowing());
        GameHarness.controller.pause().stop().destroy();
        // After destroy, exactly one service connection has been unbound.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void basicsAndDevice() throws Exception {
        AppActivity game = GameHarness.start();
        File dir = new File(game.CAGetWriteFilePath());
        assertTrue(dir.isDirectory() && dir.canWrite());
        assertEquals("1.0.0", game.CAVersionSting());
        assertEquals("en", game.CAGetLanguage());
        // Whole hours only: integer division truncates, so an offset of +5:30 gives 5.
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000, game.CAGetTimeZone());
        game.CAAsyncGetRemoteTime(4);
        String time = GameHarness.await("CAAsyncGetRemoteTimeCallback(4,true,");
        // Non-digit runs become spaces, so "CAAsyncGetRemoteTimeCallback(4,true,123456)" turns
        // into "4 123456". Index 1 is then the time in seconds.
        long seconds = Long.parseLong(time.replaceAll("\\D+", " ").trim().split(" ")[1]);
        // The remote time must be within a minute of the local clock.
        assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) < 60);
    }
}

package com.dorderex.SunEra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.TimeZone;

/**
 * J1 start, J2 lifecycle and leaving, J3 SDK basics, J21 device and time.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void startSignsInAsGuestAndResumes() throws Exception {
        AppActivity game = GameHarness.start();
        GameHarness.await("EventApplicationResume()");
        GameHarness.await("CAEventCreditChanged(100)");
        assertTrue(game.CAIsGuestLoggin());
        assertFalse(game.CAIsAccountLoggin());
    }

    @Test
    public void restartRestoresTheStoredGuest() throws Exception {
        AppActivity game = GameHarness.start();
        String uid = com.dorderex.android.common.JsonUtils.getJsonValue(game.CAGetMyUserDetailInfo(), "uid");
        String device = game.CAGetDeviceID();
        GameHarness.controller.pause().stop().destroy();
        GameHarness.newProcess();
        AppActivity again = org.robolectric.Robolectric.buildActivity(AppActivity.class).setup().get();
        GameHarness.await("CAEventLoginStateChanged(1)");
        assertEquals(device, again.CAGetDeviceID());
        assertEquals(uid, com.dorderex.android.common.JsonUtils.getJsonValue(again.CAGetMyUserDetailInfo(), "uid"));
    }

    @Test
    public void pauseResumeExitAndLocaleChange() throws Exception {
        AppActivity game = GameHarness.start();
        GameHarness.controller.pause();
        GameHarness.await("EventApplicationPause()");
        GameHarness.clear();
        GameHarness.controller.resume();
        GameHarness.await("EventApplicationResume()");
        game.exitGame();
        GameHarness.idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(exit.getButton(AlertDialog.BUTTON_POSITIVE).hasOnClickListeners());
        game.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        GameHarness.idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void basicsAndDevice() throws Exception {
        AppActivity game = GameHarness.start();
        File dir = new File(game.CAGetWriteFilePath());
        assertTrue(dir.isDirectory() && dir.canWrite());
        assertEquals("1.0.0", game.CAVersionSting());
        assertEquals(game.CAGetDeviceID(), game.CAGetDeviceID());
        assertEquals("en", game.CAGetLanguage());
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000, game.CAGetTimeZone());
        game.CAAsyncGetRemoteTime(4);
        String time = GameHarness.await("CAAsyncGetRemoteTimeCallback(4,true,");
        long seconds = Long.parseLong(time.replaceAll("\\D+", " ").trim().split(" ")[1]);
        assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) < 60);
    }
}

/*
 * Checks the game's sharing, recommended-game and ad calls on Robolectric: share intents and their
 * results through the activity, store links, and ad dialogs, each test on a freshly started game.
 */
package com.dorderex.SunEra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing, recommended games, SDK ads.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareGamesAdsTest {

    @Test
    public void shareReturnsThroughActivityResult() throws Exception {
        AppActivity game = GameHarness.start();
        // Before any activity of the package is registered, sharing to it fails and the app counts
        // as not installed.
        game.CAShareToOneSocial(1, "com.share.app", "Title", "Play", "http://127.0.0.1/x");
        GameHarness.await("CAShareToOneSocialCallback(1,false)");
        assertFalse(game.CAIsSocialAppInstall("com.share.app"));
        ComponentName share = new ComponentName("com.share.app", "com.share.app.Share");
        // Registering an activity that accepts SEND for text and images is what makes the package
        // count as installed.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        filter.addDataType("image/*");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(share, filter);
        assertTrue(game.CAIsSocialAppInstall("com.share.app"));
        game.CAShareToSocial(2, "Title", "Play", "http://127.0.0.1/x");
        // Sharing opens a chooser for result whose wrapped intent carries the text and the URL
        // joined by one space.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Play http://127.0.0.1/x", ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The game reports only once the activity result comes back: RESULT_OK gives true here,
        // RESULT_CANCELED for the picture gives false.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        GameHarness.await("CAShareToSocialResult(2,true)");
        game.CASharePicture(3, "Title", game.CAGetWriteFilePath() + "/shot.png");
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        GameHarness.await("CASharePictureCallback(3,false)");
        // The app URL is the Play store page for the game's own package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.dorderex.SunEra", game.CAGetAppURL());
    }

    @Test
    public void gameListAndStorePage() throws Exception {
        AppActivity game = GameHarness.start();
        game.CAAsyncGetRecommendGameList(3, 2);
        assertTrue(GameHarness.await("CAAsyncGetRecommendGameListCallback(3,true,").contains("\"name\":\"Word Hunt\""));
        game.CAShowRecommendGame();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_games);
        // The list fills in later, so the test waits for entries before counting them.
        GameHarness.until(() -> list.getCount() > 0);
        assertEquals(3, list.getCount());
        // Clicking position 1 opens the Play store page of that game's package.
        list.performItemClick(null, 1, 1);
        GameHarness.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dorderex.blocktower", started.getDataString());
    }

    @Test
    public void adFoundMissingAndShown() throws Exception {
        AppActivity game = GameHarness.start();
        game.CAAsyncGetAD(4, "home");
        assertTrue(GameHarness.await("CAAsyncGetADCallback(4,true,").contains("imageURL"));
        game.CAAsyncGetAD(5, "nowhere");
        // A position with no ad answers false with a message rather than an empty ad.
        GameHarness.await("CAAsyncGetADCallback(5,false,no ad for this position)");
        game.CAShowAD(GameHarness.server.url("/images/icon.png"));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.findViewById(R.id.btn_close).performClick();
        assertFalse(ad.isShowing());
    }
}

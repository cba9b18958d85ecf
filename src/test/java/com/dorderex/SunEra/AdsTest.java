/*
 * Robolectric tests that call the game activity's ad and device methods and wait on GameHarness
 * for the event strings the game sends back. Network state is switched by setting each
 * NetworkInfo's connection status through its shadow, which is how the tests make loads fail or
 * succeed. The Yumi test covers a banner and an interstitial that fails offline and then loads.
 * The AdMob test covers banner visibility, interstitial close and reload, and an offline retry.
 * The Vungle test covers load and play, and the last test covers network detection, store rating,
 * toasts and a message dialog.
 */
package com.dorderex.SunEra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Yumi ads, AdMob ads, Vungle video, device helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Connects or disconnects the device's networks. */
    private static void network(AppActivity game, boolean connected) {
        // Uses the application context's connectivity service.
        ConnectivityManager cm = (ConnectivityManager) game.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Changes every network, not only the active one.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    @Test
    public void yumiBannerAndInterstitial() throws Exception {
        AppActivity game = GameHarness.start();
        // Goes offline first so the first interstitial load fails and the failure event is checked
        // before any success.
        network(game, false);
        game.ADSInitYumiInterstitial();
        GameHarness.await("ADSEventBack(ADS_InterstitialOnLoadFailed)");
        network(game, true);
        game.ADSInitYumiBanner();
        GameHarness.await("ADSEventBack(ADS_BannerOnLoaded)");
        game.ADSShowYumiBanner();
        GameHarness.await("ADSEventBack(ADS_BannerOnOpened)");
        ViewGroup content = game.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).performClick();
        GameHarness.await("ADSEventBack(ADS_BannerOnClicked)");
        game.ADSHideYumiBanner();
        GameHarness.await("ADSEventBack(ADS_BannerOnClosed)");
        game.ADSInitYumiInterstitial();
        GameHarness.await("ADSEventBack(ADS_InterstitialOnLoaded)");
        assertTrue(game.ADSIsYumiInterstitialLoaded());
        game.ADSShowYumiInterstitial();
        GameHarness.await("ADSEventBack(ADS_InterstitialOnOpened)");
        // Showing consumes the interstitial, so it reports not loaded while it is open.
        assertFalse(game.ADSIsYumiInterstitialLoaded());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        GameHarness.await("ADSEventBack(ADS_InterstitialOnClicked)");
        // The first back closes the interstitial, not the activity; only the second back finishes
        // the game.
        game.onBackPressed();
        GameHarness.await("ADSEventBack(ADS_InterstitialOnClosed)");
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void admobBannerInterstitialAndRetry() throws Exception {
        AppActivity game = GameHarness.start();
        game.ADSInitAdmobBanner();
        GameHarness.await("ADSEventBack(ADS_BannerOnLoaded)");
        ViewGroup content = game.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        // The AdMob banner is an AdView added last to the content view.
        assertTrue(banner instanceof AdView);
        game.ADSAdmobHideBanner();
        // Hide and show toggle the visibility of the same view rather than removing it.
        assertEquals(View.GONE, banner.getVisibility());
        game.ADSAdmobShowBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());

        game.ADSInitAdmobInterstitial();
        GameHarness.await("ADSEventBack(ADS_InterstitialOnLoaded)");
        assertTrue(game.ADSIsAdmobInterstitialReady());
        GameHarness.clear();
        game.ADSAdmobShowInterstitial();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        GameHarness.await("ADSEventBack(ADS_InterstitialOnClosed)");
        // After closing, the interstitial loads again without another init call and sends a second
        // loaded event.
        GameHarness.await("ADSEventBack(ADS_InterstitialOnLoaded)");

        // a load without network fails and schedules one retry, which loads again five seconds later
        GameHarness.clear();
        network(game, false);
        game.ADSInitAdmobInterstitial();
        GameHarness.idle();
        // The failed load sets the game's admobRetryScheduled flag.
        assertTrue(game.admobRetryScheduled);
        network(game, true);
        GameHarness.await("ADSEventBack(ADS_InterstitialOnLoaded)");
        // The successful retry clears the flag.
        assertFalse(game.admobRetryScheduled);
    }

    @Test
    public void vungleLoadsAndPlays() throws Exception {
        AppActivity game = GameHarness.start();
        game.ADSInitVungle();
        GameHarness.await("ADSEventBack(ADS_VideoOnLoaded)");
        assertTrue(game.ADSIsVunleVedioReady());
        game.ADSVunglePlayVedio();
        // Dismissing the video's dialog ends playback and leads to the finished event.
        ShadowDialog.getLatestDialog().dismiss();
        GameHarness.await("ADSEventBack(ADS_VideoOnFinished)");
    }

    @Test
    public void deviceHelpers() throws Exception {
        AppActivity game = GameHarness.start();
        // The network starts connected, so availability is checked before the test turns it off.
        assertTrue(game.isNetworkAvailable());
        network(game, false);
        assertFalse(game.isNetworkAvailable());

        game.EvaluationGame();
        // With nothing to resolve the market intent, EvaluationGame shows a toast instead of
        // starting an activity.
        assertEquals("找不到应用商店或浏览器，去哪里评价呢？", ShadowToast.getTextOfLatestToast());
        game.showMsgToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registers a store activity for the market intent so that the second EvaluationGame call
        // can start it.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(market, store);
        game.EvaluationGame();
        // Compares only the data URI, the market details link for the game's package.
        assertEquals(market.getData(), shadowOf(game).getNextStartedActivity().getData());

        game.showMessage("Title", "Message");
        // showMessage opens an AlertDialog carrying the given message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Message", shadowOf(dialog).getMessage());
    }
}

/*
 * Checks the SDK's user features through the game's CA calls on Robolectric: user center and login
 * dialogs, sessions that survive a new process, profiles, credit, key-value storage, the
 * free-revive flag and image loading. Each test starts a fresh game, and asynchronous calls are
 * checked by waiting for the callback line whose first value is the request id.
 */
package com.dorderex.SunEra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dorderex.sdk.android.code.R;
import com.dorderex.sdk.android.code.SdkManager;
import com.dorderex.stub.server.DordeRexServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * User center, sessions, profiles, credit, key-value, free revive, images.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private AppActivity game;

    @Before
    public void start() throws Exception {
        game = GameHarness.start();
    }

    @Test
    public void userCenterShowsTheUserAndItsCloseReachesTheGame() throws Exception {
        game.CAShowUserCenter();
        GameHarness.idle();
        Dialog center = ShadowDialog.getLatestDialog();
        assertEquals(SdkManager.getInstance().getUser().name, ((TextView) center.findViewById(R.id.tv_user_name)).getText());
        // The user center dialog is as wide as the activity's window.
        assertEquals(game.getWindow().getDecorView().getWidth(), center.getWindow().getDecorView().getWidth());
        // Hiding from the game side closes the dialog; its close button instead also tells the
        // game through CAEventCloseUserCenter.
        game.CAHideUserCenter();
        assertFalse(center.isShowing());
        game.CAShowUserCenter();
        GameHarness.idle();
        center = ShadowDialog.getLatestDialog();
        center.findViewById(R.id.iv_user_close).performClick();
        GameHarness.await("CAEventCloseUserCenter()");
        assertFalse(center.isShowing());
    }

    @Test
    public void registerLoginAndLogoutWithRefusals() throws Exception {
        game.CAShowRegisterLayer();
        // An empty password is refused with a toast and the dialog stays open, so the same dialog
        // is filled again.
        Dialog register = submit(null, "ann", "");
        assertEquals("Enter a name and a password.", ShadowToast.getTextOfLatestToast());
        submit(register, "ann", "pw");
        GameHarness.await("CAEventLoginStateChanged(2)");
        assertTrue(game.CAIsAccountLoggin());
        // A successful registration logs in (state 2) and closes the dialog.
        assertFalse(register.isShowing());
        // Clearing before logout keeps the later wait for CAEventLoginStateChanged(2) from
        // matching the line the registration already produced.
        GameHarness.clear();
        game.CALogout();
        GameHarness.await("CAEventLoginStateChanged(1)");
        game.CAShowLoginLayer();
        // Reset so the count below sees only the refusal's toast, which arrives after the server
        // answers.
        ShadowToast.reset();
        Dialog login = submit(null, "ann", "wrong");
        GameHarness.until(() -> "wrong name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());
        game.CAHideLoginLayer();
        assertFalse(login.isShowing());
        game.CAShowLoginLayer();
        submit(null, "ann", "pw");
        GameHarness.await("CAEventLoginStateChanged(2)");
        String device = game.CAGetDeviceID();
        // Destroying the activity and starting a new process and activity logs the user in again
        // by itself, with the same device id.
        GameHarness.controller.pause().stop().destroy();
        GameHarness.newProcess();
        AppActivity again = Robolectric.buildActivity(AppActivity.class).setup().get();
        GameHarness.await("CAEventLoginStateChanged(2)");
        assertEquals(device, again.CAGetDeviceID());
    }

    @Test
    public void profilesOfMeAndOthers() throws Exception {
        int me = SdkManager.getInstance().getUser().uid;
        assertTrue(game.CAGetMyUserDetailInfo().contains("\"uid\":" + me));
        DordeRexServer.Account other = GameHarness.server.newAccount(false);
        other.name = "Bo";
        game.CAAsyncOtherUserInfo(1, other.uid);
        String line = GameHarness.await("CAAsyncOtherUserInfoCallBack(1,true,");
        assertTrue(line.contains("\"name\":\"Bo\""));
        // Uid 1 names no account here, so the call fails with a message.
        game.CAAsyncOtherUserInfo(2, 1);
        GameHarness.await("CAAsyncOtherUserInfoCallBack(2,false,no such user)");
        // Credit changed on the server reaches the game only through the brief refresh and the
        // credit event that follows.
        GameHarness.server.account(me).credit = 77;
        game.CAAsyncRefreshUserBrief(3);
        GameHarness.await("CAAsyncRefreshUserBriefCallback(3,true,");
        GameHarness.await("CAEventCreditChanged(77)");
    }

    @Test
    public void consumeCreditWithinTheBalance() throws Exception {
        // From the balance of 100, taking 30 leaves 70; 71 is then more than the balance and is
        // refused.
        game.CAAsyncConsumeCredit(1, 30, "revive");
        GameHarness.await("CAAsyncConsumeCreditCallback(1,true,{\"credit\":70})");
        GameHarness.await("CAEventCreditChanged(70)");
        assertEquals(70, game.CAGetCurrentCredit());
        game.CAAsyncConsumeCredit(2, 71, "revive");
        GameHarness.await("CAAsyncConsumeCreditCallback(2,false,not enough credit)");
    }

    @Test
    public void keyValueAndFreeRevive() throws Exception {
        game.CAAsyncSetUserKV(2, "level", "7");
        GameHarness.await("CAAsyncSetUserKVCallback(2,true,)");
        game.CAAsyncGetUserKV(3, "level");
        GameHarness.await("CAAsyncGetUserKVCallback(3,true,7)");
        // The free-revive flag starts false and stays true once marked.
        game.CAAsyncIsUsedFreeRevive(4);
        GameHarness.await("CAAsyncIsUsedFreeReviveCallback(4,true,false)");
        game.CAAsyncMarkFreeReviveUsed(5);
        GameHarness.await("CAAsyncMarkFreeReviveUsedCallback(5,true,true)");
        game.CAAsyncIsUsedFreeRevive(6);
        GameHarness.await("CAAsyncIsUsedFreeReviveCallback(6,true,true)");
    }

    @Test
    public void loadImageSavesTheFile() throws Exception {
        game.CAAsyncLoadURLImage(1, GameHarness.server.url("/avatar.png"));
        String line = GameHarness.await("CAAsyncLoadURLImageCallback(1,true,");
        // The third callback value is the path of the saved file, which must not be empty.
        assertTrue(new File(line.split(",")[2]).length() > 0);
        game.CAAsyncLoadURLImage(2, GameHarness.server.url("/none.png"));
        // A missing image answers false with null for the path and an error ending with the
        // exception name and the URL.
        assertTrue(GameHarness.await("CAAsyncLoadURLImageCallback(2,false,null,").endsWith("FileNotFoundException: " + GameHarness.server.url("/none.png") + ")"));
    }

    /** Fills the login dialog (the latest one when null) and submits it. */
    private Dialog submit(Dialog dialog, String name, String password) {
        // Idles first so a dialog the game just asked for is on screen before it is looked up.
        GameHarness.idle();
        dialog = dialog == null ? ShadowDialog.getLatestDialog() : dialog;
        ((TextView) dialog.findViewById(R.id.et_login_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.et_login_password)).setText(password);
        dialog.findViewById(R.id.btn_login_submit).performClick();
        return dialog;
    }
}

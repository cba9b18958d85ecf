/*
 * Drives challenges end to end through AppActivity's bridge calls and reads each result from the
 * lines the game received. startWithTwoPlayers signs in the guest and adds a second server
 * account. actAs overwrites the SDK user's uid, token and credit so that later calls reach the
 * server as that account. invite and status pass a callback id and parse the JSON of the matching
 * callback line. Each call within a test uses a different id, because answer takes the latest line
 * with the prefix. The last test drives RankDialogs directly against a route that counts
 * refreshes.
 */
package com.dorderex.SunEra;

import static com.dorderex.SunEra.GameHarness.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import agentd.nano.Agentd;

import com.dorderex.android.code.RankDialogs;
import com.dorderex.sdk.android.code.SdkManager;
import com.dorderex.sdk.android.code.model.User;
import com.dorderex.stub.server.DordeRexServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * Challenge data, challenge screens, and the challenge rules. The second player lives at
 * the server; the test acts as either side by switching the SDK's session.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    /**
     * Set by startWithTwoPlayers, which runs first in the two challenge-flow tests.
     */
    private AppActivity game;
    private DordeRexServer.Account me, bob;

    private void startWithTwoPlayers() throws Exception {
        game = GameHarness.start();
        // Looked up by the signed-in uid, so me is the server's own account object, and me.credit
        // shows server-side balance changes.
        me = GameHarness.server.account(SdkManager.getInstance().getUser().uid);
        bob = GameHarness.server.newAccount(false);
        bob.name = "Bob";
        // The credit figures asserted later (70, 130) are counted from this 100.
        bob.credit = 100;
    }

    /**
     * Only the user fields change, while the activity and SDK stay the same. The credit is copied
     * once, at the moment of the switch.
     */
    private static void actAs(DordeRexServer.Account account) {
        User user = SdkManager.getInstance().getUser();
        user.uid = account.uid;
        user.token = account.token;
        user.credit = account.credit;
    }

    private int invite(DordeRexServer.Account target, int stake, int callbackId) throws Exception {
        game.CAAsyncIntiveChallenge(callbackId, target.uid, "1001", stake);
        // The ",true" in the prefix makes a refused invite time out in await instead of being
        // parsed.
        return answer("CAAsyncIntiveChallengeCallback(" + callbackId + ",true").get("challengeId").getAsInt();
    }

    private int status(int challengeId, int callbackId) throws Exception {
        game.CAAsyncGetChallengeRecord(callbackId, challengeId);
        // The status codes checked below are 1 for the played challenge and 3 for the one left
        // waiting past the timeout.
        return answer("CAAsyncGetChallengeRecordCallback(" + callbackId + ",true").get("status").getAsInt();
    }

    /** The latest dialog once it is of the named class. */
    private static Dialog awaitDialog(String className) throws Exception {
        GameHarness.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Both the class name and isShowing must hold, so a dialog that is still closing or of
            // another kind keeps the wait going.
            return dialog != null && dialog.getClass().getSimpleName().equals(className) && dialog.isShowing();
        });
        // Reads the latest dialog again, which assumes nothing newer opened after the wait ended.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void inviteAcceptAndSubmitMoveTheStakes() throws Exception {
        startWithTwoPlayers();
        game.CAAsyncSubmitScore(1, 500);
        GameHarness.await("CAAsyncSubmitScoreCallback(1,true");
        int waiting = invite(bob, 20, 8);
        GameHarness.server.clockOffsetMillis = (GameHarness.server.challengeTimeoutSeconds + 1) * 1000;
        int id = invite(bob, 30, 2);
        // 70 is 100 minus only the new 30 stake, so the 20 staked on the expired invite is no
        // longer held.
        GameHarness.await("CAEventCreditChanged(70)");
        game.CAAsyncGetRecommendedTargets(3);
        assertTrue(GameHarness.await("CAAsyncGetRecommendedTargetsCallback(3,true").contains("\"uid\":" + bob.uid));

        actAs(bob);
        game.CAAsyncGetChallengeRecordList(4);
        assertTrue(GameHarness.await("CAAsyncGetChallengeRecordListCallback(4,true").contains("\"challengeId\":" + id));
        game.CAAsyncAcceptChallenge(5, id);
        GameHarness.await("CAAsyncAcceptChallengeCallback(5,true");
        // A second accept of the same challenge still answers true.
        game.CAAsyncAcceptChallenge(10, id);
        GameHarness.await("CAAsyncAcceptChallengeCallback(10,true");
        assertEquals(id, game.CAGetUserBattleStatus());
        // Bob's 100 minus the matching 30 stake.
        assertEquals(70, bob.credit);
        game.CAAsyncSubmitScore(6, 600);
        // Bob's 600 beats the 500 submitted for me at the start.
        assertTrue(GameHarness.await("CAAsyncSubmitScoreCallback(6,true").endsWith(",600)"));
        assertEquals(0, game.CAGetUserBattleStatus());
        // Bob's 70 plus the pot of both 30 stakes gives 130.
        GameHarness.await("CAEventCreditChanged(130)");
        assertEquals(1, status(id, 7));
        assertEquals(3, status(waiting, 9));
        // Me keeps 70, so the lost 30 stake is not returned.
        assertEquals(70, me.credit);
    }

    @Test
    public void challengeBoxAcceptsAndTheInviteDialogSendsTheCheckedStake() throws Exception {
        startWithTwoPlayers();
        actAs(bob);
        int id = invite(me, 30, 1);
        // This 70 is Bob's credit after staking 30.
        GameHarness.await("CAEventCreditChanged(70)");
        actAs(me);
        game.CAShowChallengeBox();
        Dialog list = awaitDialog("ChallengeListDialog");
        ListView listView = (ListView) list.findViewById(R.id.lv_list);
        View row = listView.getAdapter().getView(0, null, listView);
        // The challenge was just created, so the countdown reads 23:59 followed by any seconds.
        assertTrue(((TextView) row.findViewById(R.id.tv_waiting)).getText().toString().matches("23:59:\\d\\d"));
        row.findViewById(R.id.btn_check).performClick();
        Dialog detail = awaitDialog("ChallengeDialog");
        detail.findViewById(R.id.btn_challenge).performClick();
        assertEquals(id, answer("CAEventDefaultPageAcceptedChallenge(").get("challengeId").getAsInt());
        String shown = ((TextView) detail.findViewById(R.id.tv_time)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the accept, two seconds of looper time leave the shown time unchanged, so the
        // countdown has stopped.
        assertEquals(shown, ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(id, game.CAGetUserBattleStatus());

        // With the credit stake on by default, sending without a tap stakes the credit it shows.
        ReflectionHelpers.setField(SdkManager.getInstance().getConfig(), "useCredit", true);
        game.CAShowChallengeBox();
        ViewGroup slots = (ViewGroup) awaitDialog("ChallengeListDialog").findViewById(R.id.layout_quick_challenge);
        // The slots fill in asynchronously, and a slot counts as ready only once it has a click
        // listener.
        GameHarness.until(() -> slots.getChildCount() > 0 && slots.getChildAt(0).hasOnClickListeners());
        assertEquals(4, slots.getChildCount());
        slots.getChildAt(0).performClick();
        awaitDialog("InviteChallengeDialog").findViewById(R.id.btn_challenge).performClick();
        JsonObject sent = answer("CAEventDefaultPageInvitedChallenge(");
        assertEquals(bob.uid, sent.get("target").getAsInt());
        assertEquals(50, sent.get("stake").getAsInt());
        // Me started at 100, lost 30 to the accepted challenge and 50 to this invite, leaving 20.
        assertEquals(100 - 30 - 50, me.credit);
    }

    @Test
    public void tickCountdownsEndsACountdownOnce() throws Exception {
        GameHarness.start();
        final int[] refreshes = {0};
        // Counts every challenge/info request and answers each with challenge 7 as challenger.
        GameHarness.server.route("challenge/info", true, (body, user) -> {
            refreshes[0]++;
            return JsonParser.parseString("{\"info\":{\"challengeId\":7,\"challenger\":true}}");
        });
        // Only challenge 7's remaining time of 2 runs out within the six ticks below, while
        // challenge 8's 100 does not.
        RankDialogs.showDefaultChallenge(SdkManager.getInstance(), Arrays.asList(pending(7, 2), pending(8, 100)));
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The real-time sleep gives the refresh request, which runs off the main looper, time
            // to reach the route.
            Thread.sleep(100);
        }
        GameHarness.idle();
        // Exactly one refresh shows that the ended countdown fetches its info once, not again on
        // each later tick.
        assertEquals(1, refreshes[0]);
        RankDialogs.showDefaultChallenge(SdkManager.getInstance(), 7, null);
        awaitDialog("ChallengeDialog");
    }

    /**
     * Builds a pending entry with the test's side as challenger, which is the shape
     * showDefaultChallenge receives here.
     */
    private static Agentd.ACChallengeHistory pending(int id, long remainingTime) {
        Agentd.ACChallengeHistory history = new Agentd.ACChallengeHistory();
        history.challengeId = id;
        history.challenger = true;
        history.remainingTime = remainingTime;
        return history;
    }
}

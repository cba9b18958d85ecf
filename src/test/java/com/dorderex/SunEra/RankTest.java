/*
 * Drives the game's ranking calls against the harness's in-process server and checks both the
 * callback data and the dialogs RankDialogs builds. Each test starts a fresh game and looks up the
 * server account of the SDK's current user, so scores submitted for it are the player's own. A
 * season is ended by shrinking the server's season length and moving its clock forward, and the
 * client sees that only once it asks the server again.
 */
package com.dorderex.SunEra;

import static com.dorderex.SunEra.GameHarness.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import agentd.nano.Agentd;

import com.dorderex.android.code.RankDialogs;
import com.dorderex.sdk.android.code.SdkManager;
import com.dorderex.stub.server.DordeRexServer;
import com.dorderex.stub.server.RankApi;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Ranking data, ranking screen, and the rules the rank screen rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    private AppActivity game;
    /**
     * Server-side account of the logged-in SDK user; its uid marks my row in ranking lists.
     */
    private DordeRexServer.Account me;

    @Before
    public void start() throws Exception {
        game = GameHarness.start();
        me = GameHarness.server.account(SdkManager.getInstance().getUser().uid);
    }

    /**
     * Makes a new server account and enters score into the current season, giving a rival ranked
     * against me.
     */
    private static DordeRexServer.Account player(int score) {
        DordeRexServer.Account account = GameHarness.server.newAccount(false);
        RankApi.current.submit(account, score);
        return account;
    }

    private static void endSeason(int seasons) {
        // The offset replaces any earlier one rather than adding to it, and always runs past that
        // many 60-second seasons: 1 gives 61000 ms against 60 s, 2 gives 122000 ms against 120 s.
        GameHarness.server.seasonSeconds = 60;
        GameHarness.server.clockOffsetMillis = seasons * 61000L;
    }

    /** The latest dialog once it is a new one holding the view. */
    private static Dialog awaitDialog(Dialog previous, int viewId) throws Exception {
        GameHarness.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Requiring a different instance from previous keeps the wait from returning the
            // dialog already on screen; the view check tells which layout the new one holds.
            return dialog != null && dialog != previous && dialog.isShowing() && dialog.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Asks the adapter for a new row view instead of reading the ListView's children, so any
     * position can be checked whether or not it is laid out.
     */
    private static View row(Dialog dialog, int position) {
        ListView list = (ListView) dialog.findViewById(R.id.lv_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Feeds RankDialogs a hand-built list without the server: ranks 1 to count with uid equal to
     * rank, except that rank myRank gets my uid, so myRank 0 leaves me out; (3, 5, 2) puts me at
     * row index 2 with two seconds to the weekly reward.
     */
    private Dialog showRanks(int myRank, int count, long timeToWeekly) {
        Agentd.ACRankList list = new Agentd.ACRankList();
        list.ranks = new Agentd.RankItem[count];
        for (int i = 0; i < count; i++) {
            list.ranks[i] = new Agentd.RankItem();
            list.ranks[i].rank = i + 1;
            list.ranks[i].uid = i + 1 == myRank ? me.uid : i + 1;
        }
        list.timeToWeekly = timeToWeekly;
        RankDialogs.showDefaultRank(SdkManager.getInstance(), list);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ranksBestFirstAndASeasonRewardIsPaidOnce() throws Exception {
        assertTrue(game.CAIsRankingOpened());
        player(300);
        RankApi.current.submit(me, 100);
        // The first argument of each CA call comes back as the first callback value, which lets
        // every wait match its own request.
        game.CAAsyncRankList(1);
        assertEquals(2, answer("CAAsyncRankListCallback(1,true,false,").getAsJsonArray("ranks").size());
        game.CAAsyncGetRankingAward(2, 2);
        assertEquals(300, answer("CAAsyncGetRankingAwardCallback(2,true,").getAsJsonObject("weeklyReward").get("1100").getAsInt());
        game.CAAsyncGetRankingBetterAward(3, 2);
        // From rank 2 the next better rank is 1; asking again from rank 1 answers false in the
        // second flag, there being none above.
        assertEquals(1, answer("CAAsyncGetRankingBetterAwardCallback(3,true,true,").get("nextRank").getAsInt());
        game.CAAsyncGetRankingBetterAward(4, 1);
        GameHarness.await("CAAsyncGetRankingBetterAwardCallback(4,true,false,");

        endSeason(1);
        // Ending the season alone does not raise the flag; it turns true only after the brief is
        // refreshed from the server.
        assertFalse(game.CAHasUnclaimeRankingReward());
        game.CAAsyncRefreshUserBrief(5);
        GameHarness.await("CAAsyncRefreshUserBriefCallback(5,true,");
        assertTrue(game.CAHasUnclaimeRankingReward());
        game.CAAsyncDrawRankReward(6);
        // 400 is the starting 100 credit plus the 300 paid for rank 2.
        GameHarness.await("CAEventCreditChanged(400)");
        assertFalse(game.CAHasUnclaimeRankingReward());

        RankApi.current.submit(me, 10);
        endSeason(2);
        game.CAAsyncTakeAwardsAndGetRankingList(8);
        JsonObject taken = answer("CAAsyncTakeAwardsAndGetRankingListCallback(8,true,");
        assertEquals(me.uid, taken.getAsJsonArray("lastRanks").get(0).getAsJsonObject().get("uid").getAsInt());
        GameHarness.await("CAEventCreditChanged(900)");
    }

    @Test
    public void theScreenShowsLastSeasonWithMyRewardThenTheFullRanks() throws Exception {
        DordeRexServer.Account bo = player(300);
        RankApi.current.submit(me, 100);
        endSeason(1);
        // Bo's 5 goes into the new season, while last season keeps Bo first at 300 and me second
        // at 100.
        RankApi.current.submit(bo, 5);
        game.CAShowRankList();
        Dialog last = awaitDialog(null, R.id.lv_list);
        View body = last.findViewById(R.id.layout_dialog_body);
        assertEquals(body.getWidth() - body.getPaddingLeft() - body.getPaddingRight(), last.findViewById(R.id.lv_list).getWidth());
        View myRow = row(last, 1);
        assertEquals("300", text(myRow, R.id.tv_reward));
        assertEquals(game.getString(R.string.dorderex_sdk_me), text(myRow, R.id.tv_user_name));
        // Opening the last-season screen pays my 300 reward by itself, with no draw call.
        GameHarness.await("CAEventCreditChanged(400)");
        last.findViewById(R.id.btn_full_rank).performClick();
        Dialog full = awaitDialog(last, R.id.lv_list);
        View boRow = row(full, 0);
        assertEquals("Score:5", text(boRow, R.id.tv_score));
        assertEquals(View.VISIBLE, boRow.findViewById(R.id.btn_challenge).getVisibility());
        boRow.findViewById(R.id.btn_challenge).performClick();
        View prompt = awaitDialog(full, R.id.tv_message).getWindow().getDecorView();
        assertEquals(game.getString(R.string.dorderex_sdk_guest_login_prompt), text(prompt, R.id.tv_message));
    }

    @Test
    public void myRowCountsDownToZeroAndTheDividersStopAroundIt() throws Exception {
        Dialog dialog = showRanks(3, 5, 2);
        assertEquals("00:00:02", text(row(dialog, 2), R.id.tv_countdown));
        // Four one-second steps run past the two-second countdown, which stops at zero instead of
        // going negative.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("00:00:00", text(row(dialog, 2), R.id.tv_countdown));
        assertEquals(View.GONE, row(dialog, 2).findViewById(R.id.btn_challenge).getVisibility());
        // With me at index 2, dividers show only on rows 0 and 3: hidden on the row above mine, on
        // mine and on the last row.
        int[] dividers = {View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE};
        for (int i = 0; i < dividers.length; i++) {
            assertEquals(dividers[i], row(dialog, i).findViewById(R.id.line).getVisibility());
        }
    }

    @Test
    public void ruleViewForTheTopRankAndForUnknownValues() throws Exception {
        // At rank 1 there is no better rank, so the view shows the top-rank text, the 500 bonus
        // and no next-reward block.
        showRanks(1, 2, 60).findViewById(R.id.btn_rule).performClick();
        Dialog rule = awaitDialog(null, R.id.tv_better_rank_desc);
        View view = rule.getWindow().getDecorView();
        assertEquals(game.getString(R.string.ca_ui_rank_top), text(view, R.id.tv_better_rank_desc));
        assertEquals("500", text(view, R.id.tv_weekly_bonus));
        assertEquals(View.GONE, view.findViewById(R.id.layout_next_reward).getVisibility());
        assertTrue(text(view, R.id.tv_rank_rules_1).matches("Daily rewards are paid at \\d\\d:\\d\\d\\."));

        // With the token replaced and me absent from the list (myRank 0), each value the rule view
        // cannot get shows as ?.
        SdkManager.getInstance().getUser().token = "stale";
        showRanks(0, 1, 60).findViewById(R.id.btn_rule).performClick();
        view = awaitDialog(rule, R.id.tv_better_rank_desc).getWindow().getDecorView();
        assertEquals("Rewards at rank ?:", text(view, R.id.tv_better_rank_desc));
        assertEquals("?", text(view, R.id.tv_better_weekly_bonus));
        assertEquals("Daily rewards are paid at ?.", text(view, R.id.tv_rank_rules_1));
    }
}

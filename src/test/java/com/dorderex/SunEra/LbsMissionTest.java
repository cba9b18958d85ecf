/*
 * Tests the nearby-players screen and monster missions through AppActivity's bridge. Results are
 * checked through toasts, dialogs and the state of MissionManager. openLBS creates the rival
 * account before asking the game for the screen, then builds LBSActivity from the intent the game
 * started, so the rival is already on the server when the list loads. The mission tests save a
 * hand-built Mission into MissionManager, then play a battle with CATriggerBattleStart, score
 * changes and CAAsyncSubmitScore. They poll with until because the SDK updates mission state
 * asynchronously.
 */
package com.dorderex.SunEra;

import static com.dorderex.SunEra.GameHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderex.sdk.android.code.LBSActivity;
import com.dorderex.sdk.android.code.MissionManager;
import com.dorderex.sdk.android.code.SdkManager;
import com.dorderex.sdk.android.code.model.Mission;
import com.dorderex.stub.server.DordeRexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Players (LBS), monster missions and MissionTask's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class LbsMissionTest {

    private static void awaitToast(String text) throws Exception {
        // String.valueOf turns a missing toast into the text "null", so the check keeps waiting
        // instead of throwing.
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    /**
     * Set by openLBS. The shake test builds its expected URL from this account's uid.
     */
    private DordeRexServer.Account rival;

    private LBSActivity openLBS(AppActivity game, int tab) {
        rival = GameHarness.server.newAccount(false);
        rival.name = "Rival";
        game.CAShowLBSLayer(tab);
        // The screen is built from the intent the game actually sent, so the tab argument goes
        // along with it.
        return Robolectric.buildActivity(LBSActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /**
     * Builds an already-started mission with a monster name. The tests pair setMax 0 with a
     * deadline in epoch seconds, and expiration 0 with a game count.
     */
    private static Mission mission(String id, int target, int setMax, long expiration) {
        Mission mission = new Mission();
        mission.missionId = id;
        mission.monsterName = "Golem";
        mission.targetScore = target;
        mission.setMax = setMax;
        mission.missionExpirationTimestamp = expiration;
        mission.isStart = true;
        return mission;
    }

    @Test
    public void playersListedAndAChallengeClosesTheScreen() throws Exception {
        LBSActivity lbs = openLBS(GameHarness.start(), 0);
        ListView list = lbs.findViewById(R.id.lv_lbs_players);
        until(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rival", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        row.findViewById(R.id.btn_challenge).performClick();
        // The row's challenge button opens a dialog, and its own challenge button sends the
        // challenge that closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_challenge).performClick();
        assertEquals("CAEventCloseLBSByChallenge(1)", GameHarness.await("CAEventCloseLBSByChallenge("));
        assertTrue(lbs.isFinishing());
    }

    @Test
    public void aShakeFindsAPlayerAndHideCloses() throws Exception {
        AppActivity game = GameHarness.start();
        LBSActivity lbs = openLBS(game, 1);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) lbs.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{25, 0, 9.8f}).build());
        String url = GameHarness.server.url("/lbs/" + rival.uid + ".json");
        assertEquals("CAEventShakeFindUser(" + url + ")", GameHarness.await("CAEventShakeFindUser("));
        game.CAHideLBSLayer();
        assertTrue(lbs.isFinishing());
    }

    @Test
    public void anAcceptedMissionSucceedsInABattle() throws Exception {
        AppActivity game = GameHarness.start();
        game.CAShowUserCenter();
        Dialog center = ShadowDialog.getLatestDialog();
        // The mission offer loads asynchronously, so the test waits until it is visible before
        // pressing accept.
        until(() -> center.findViewById(R.id.layout_mission_offer).getVisibility() == View.VISIBLE);
        center.findViewById(R.id.btn_mission_accept).performClick();
        GameHarness.await("CAEventAcceptMission(");
        MissionManager missions = SdkManager.getInstance().getMissionManager();
        int target = missions.getMission().targetScore;
        game.CATriggerBattleStart();
        // Reaching the target during the battle and then submitting it completes the mission and
        // counts one game played.
        game.CATriggerScoreChange(0, target);
        game.CAAsyncSubmitScore(1, target);
        awaitToast("Mission complete");
        until(() -> missions.getMission().isComplete && missions.getMission().setPlayed == 1);
        game.CAShowUserCenter();
        Dialog again = ShadowDialog.getLatestDialog();
        until(() -> again.findViewById(R.id.layout_mission_offer).getVisibility() == View.VISIBLE);
        // After completion, the offer still shows but accept is disabled.
        assertFalse(again.findViewById(R.id.btn_mission_accept).isEnabled());
    }

    @Test
    public void progressShowsOnceAt50And90AndACancelledTaskSavesIt() throws Exception {
        AppActivity game = GameHarness.start();
        MissionManager missions = SdkManager.getInstance().getMissionManager();
        // Target 1000 over three games with no deadline. The score of 500 gives 50%, and 960 gives
        // 96%, which crosses 90%.
        missions.saveMission(mission("102", 1000, 3, 0));
        game.CATriggerBattleStart();
        game.CATriggerScoreChange(0, 500);
        awaitToast("50%");
        game.CATriggerScoreChange(500, 960);
        awaitToast("90%");
        // Pausing and stopping the activity ends the running task, which saves the 96% progress
        // reached so far.
        GameHarness.controller.pause().stop();
        until(() -> missions.getMission().currentProgress == 96f);
        // Exactly two toasts prove that each threshold is announced once.
        assertEquals(2, ShadowToast.shownToastCount());
        // No score was submitted, so no game counts as played.
        assertEquals(0, missions.getMission().setPlayed);
    }

    @Test
    public void missionsFailPastTheirGamesOrTime() throws Exception {
        AppActivity game = GameHarness.start();
        MissionManager missions = SdkManager.getInstance().getMissionManager();
        // A single game with target 1000, so submitting 999 uses the last game and fails the
        // mission.
        missions.saveMission(mission("102", 1000, 1, 0));
        game.CATriggerBattleStart();
        game.CAAsyncSubmitScore(1, 999);
        until(() -> missions.getMission().isFailed);
        awaitToast("Mission failed");
        // The deadline is one second in the past, with no game limit.
        missions.saveMission(mission("101", 1000, 0, System.currentTimeMillis() / 1000 - 1));
        // Clears the earlier failure toast so the next wait cannot match it.
        ShadowToast.reset();
        game.CATriggerBattleStart();
        game.CATriggerScoreChange(0, 10);
        awaitToast("Mission failed");
        game.CAAsyncSubmitScore(2, 10);
        // The expired mission still counts the submitted game.
        until(() -> missions.getMission().isFailed && missions.getMission().setPlayed == 1);
    }

    @Test
    public void aTimedMissionReachedInTimeSucceedsThoughTheGameRunsPastIt() throws Exception {
        AppActivity game = GameHarness.start();
        MissionManager missions = SdkManager.getInstance().getMissionManager();
        // The deadline is two seconds ahead, and the score of 1000 reaches the target before it.
        long expiration = System.currentTimeMillis() / 1000 + 2;
        missions.saveMission(mission("101", 1000, 0, expiration));
        game.CATriggerBattleStart();
        Thread.sleep(300);
        GameHarness.idle();
        game.CATriggerScoreChange(0, 1000);
        // Waits until a full second past the deadline, so the success must come from progress made
        // in time, not from the timing of the check.
        while (System.currentTimeMillis() / 1000 <= expiration + 1) {
            Thread.sleep(50);
        }
        awaitToast("Mission complete");
        game.CAAsyncSubmitScore(1, 1000);
        until(() -> missions.getMission().isComplete && missions.getMission().setPlayed == 1);
    }
}

package com.dorderex.sdk.android.code;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.dorderex.android.common.JsonUtils;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.model.Mission;

/**
 * Keeps the accepted monster mission (in the SDK's preferences) and the running battle's score;
 * a battle of an accepted, open mission runs a MissionTask.
 */
public class MissionManager {

    private static final String MISSION_KEY = "mission";

    private final IOperator operator;
    private MissionTask task;
    private int score;
    private boolean scoreChanged;
    private boolean gameOver = true;

    public MissionManager(IOperator operator) {
        this.operator = operator;
    }

    /**
     * MissionTask's polling loop reads this on its thread: it waits up to a second for a new score,
     * so the loop does not spin.
     */
    public synchronized int getCurrentScore() {
        if (!scoreChanged && !gameOver) {
            try {
                wait(1000);
            } catch (InterruptedException e) {
                // a cancelled task ends its loop
            }
        }
        scoreChanged = false;
        return score;
    }

    /**
     * Over only once the task has read the final score.
     */
    public synchronized boolean isGameOver() {
        return gameOver && !scoreChanged;
    }

    private synchronized void setScore(int score, boolean over) {
        this.score = score;
        scoreChanged = true;
        gameOver = over;
        notifyAll();
    }

    /**
     * The accepted mission, or null.
     */
    public Mission getMission() {
        String json = operator.getPreferences().getString(MISSION_KEY, "");
        return json.length() == 0 ? null : JsonUtils.getGson().fromJson(json, Mission.class);
    }

    public void saveMission(Mission mission) {
        operator.getPreferences().putString(MISSION_KEY, JsonUtils.toJson(mission));
    }

    public void onMissionFinished(Mission mission) {
        task = null;
        if (mission != null) {
            saveMission(mission);
        }
    }

    /**
     * Shows the server's offered mission in row (R.layout.dorderex_sdk_mission_offer), whose
     * accept button makes it the accepted mission; the accepted one is not offered afresh.
     */
    public void showOffer(final View row) {
        ApiRequests.getMissionOffer(operator, false, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                final Mission offer = (Mission) result;
                Mission accepted = getMission();
                ((TextView) row.findViewById(R.id.tv_mission_desc)).setText(offer.missionDesc);
                row.findViewById(R.id.btn_mission_accept).setEnabled(accepted == null || !offer.missionId.equals(accepted.missionId));
                row.findViewById(R.id.btn_mission_accept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setEnabled(false);
                        cancelTask();
                        offer.isStart = true;
                        saveMission(offer);
                        ActionReceiver.sendBroadcast(operator.getContext(), ActionReceiver.ACTION_ACCEPT_MONSTER_MISSION);
                    }
                });
                row.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * A battle starts: the accepted mission, when still open, follows its score.
     */
    public void onBattleStart() {
        cancelTask();
        setScore(0, false);
        Mission mission = getMission();
        if (mission != null && !mission.isComplete && !mission.isFailed) {
            task = new MissionTask(operator);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mission);
        }
    }

    public synchronized void onScoreChange(int score) {
        setScore(score, gameOver);
    }

    /**
     * The battle ended with score: the running task records the play.
     */
    public void onBattleEnd(int score) {
        setScore(score, true);
    }

    /**
     * Stops the running mission task; a cancelled task saves its progress.
     */
    public void cancelTask() {
        if (task != null) {
            task.cancelMission();
            task = null;
        }
    }
}

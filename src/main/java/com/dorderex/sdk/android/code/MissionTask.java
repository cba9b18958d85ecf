/*
 * Runs one mission on a background thread and settles its result when the game ends. runMission
 * polls the host's mission manager for the current score until it reports game over, and publishes
 * the session score plus the mission's earlier total as progress. On the main thread,
 * handleProgress turns that total into a percentage, shows toasts at 50 and 90 percent, and may
 * settle the mission early by target or deadline. On normal end, finishMission records the play,
 * evaluates and saves the mission, then calls onMissionFinished. On cancellation, the progress and
 * alert state are saved instead. Both threads share the fields progress, alertShown, reachedTime
 * and sessionScore.
 */
package com.dorderex.sdk.android.code;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dorderex.android.common.LogUtils;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.model.Mission;
import com.dorderex.sdk.android.code.util.SdkUtils;
import com.dorderex.sdk.android.code.util.ToastUtils;

class MissionTask extends AsyncTask<Mission, Integer, Mission> {

    private IOperator host;                               //宿主对象
    private Mission mission;                            //当前正在执行的任务对象
    private float progress;                             //当前任务完成的百分比
    private long startTime = 0;                         //开始时间
    private long endTime = 0;                           //结束时间
    /**
     * Milliseconds when the combined score first met the target. Zero means it has not been met
     * yet. It is divided by 1000 before being compared with missionExpirationTimestamp, which is
     * in seconds.
     */
    private long reachedTime;                           //达到击败目标的时间
    /**
     * Score of the current game only; recordPlay adds it to mission.scorePlayed once, at the end.
     */
    private int sessionScore = 0;                       //本轮玩家所获得分数
    private boolean finished = false;                   //本轮游戏是否结束
    private boolean alertShown = false;                 //是否已经告知玩家任务结果


    /**
     * 任务执行到一半中断时，保存已完成部分的数据
     */
    @Override
    protected void onCancelled(Mission mission) {
        onMissionCancelled(mission);
    }

    /**
     * 任务执行完毕时，保存任务执行结果
     */
    @Override
    protected void onPostExecute(Mission mission) {
        finishMission(mission);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }

    public MissionTask(IOperator host) {
        this.host = host;
        // The clock starts at construction, not at execute, so consumedGameTime in recordPlay
        // counts from here.
        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected Mission doInBackground(Mission... params) {
        return runMission(params);
    }

    /**
     * Restores progress and alert state from the mission, then polls until the game is over or the
     * task is cancelled. The same object is returned, and a null first argument returns null at
     * once.
     */
    protected Mission runMission(Mission[] params) {
        mission = params[0];
        if (mission != null) {
            progress = mission.currentProgress;            //恢复上次进度
            alertShown = mission.isStandardAlert;          //恢复“是否已显示”状态
            // The loop ends after the poll on which isGameOver turns true, so the final score is
            // still published once.
            while (!finished) {
                // Returning here makes AsyncTask call onCancelled with this mission instead of
                // onPostExecute.
                if (isCancelled()) {    //任务是否中途取消了
                    return mission;
                }
                sessionScore = host.getMissionManager().getCurrentScore();
                // Example: sessionScore 300 plus scorePlayed 700 gives total 1000; with
                // targetScore 1000, reachedTime is set on this poll.
                int total = sessionScore + mission.scorePlayed;
                if (total >= mission.targetScore && reachedTime == 0) {
                    // Set on the first poll at or above target only, so it holds the first crossing.
                    reachedTime = System.currentTimeMillis();
                }
                //向主线程抛出进度信息
                publishProgress(total);
                finished = host.getMissionManager().isGameOver();
            }
        }
        return mission;
    }

    /**
     * Does nothing once the mission is settled or progress is 100. For "102", reaching the target
     * means success. For "101", it means success only if reached by the deadline, and a "101"
     * still below target after the deadline fails. Every other case only updates the percentage.
     * Once alertShown is true, a score at or above target updates nothing.
     */
    protected void handleProgress(Integer... values) {
        if (!isCancelled() && !mission.isComplete && !mission.isFailed && progress != 100) {
            int score = values[0];
            if (score >= mission.targetScore) {
                if (mission.missionId.equals("102") && !alertShown) {
                    alertShown = true;
                    progress = 100.0f;
                    showResultMessage(true);
                } else if (mission.missionId.equals("101") && !alertShown) {
                    alertShown = true;
                    progress = 100.0f;
                    // Example: reachedTime 1,700,000,000,500 ms becomes 1,700,000,000 s, and
                    // succeeds if that is not after the expiration timestamp.
                    showResultMessage(reachedTime/1000 <= mission.missionExpirationTimestamp);
                }
            } else if (mission.missionId.equals("101") && System.currentTimeMillis() / 1000 > mission.missionExpirationTimestamp && !alertShown) {
                alertShown = true;
                progress = 100.0f;
                showResultMessage(false);
            } else {
                updateProgress(score);
            }
        }
    }

    /**
     * 更新进度
     */
    private void updateProgress(int score) {
        // Example: target 1000 and score 450 give 45.0. A later 520 gives 52.0, which crosses 50
        // and shows that toast. One jump from 40 to 95 shows both toasts in order.
        float newProgress = score * 100.0f / mission.targetScore;

        if (this.progress < 50 && newProgress >= 50) {
            showProgressMessage(50);
        }

        if (this.progress < 90 && newProgress >= 90) {
            showProgressMessage(90);
        }

        this.progress = newProgress;
    }


    /**
     * 提供取消任务的方法
     */
    public void cancelMission() {
        LogUtils.debug("调用任务中断");
        // The polling loop checks isCancelled each pass, so it returns at its next iteration.
        cancel(true);
    }

    /**
     * 任务中断时，保存当前任务的进度数据
     */
    protected void onMissionCancelled(Mission mission) {
        // The parameter serves only as a null check; the saved object is the field set in
        // runMission.
        if (mission != null) {
            LogUtils.debug(mission.monsterName + "任务中断...");
            this.mission.currentProgress = progress;
            this.mission.isStandardAlert = alertShown;
            host.getMissionManager().saveMission(this.mission);      //更新数据
        }
    }

    /**
     * 任务结束
     */
    protected void finishMission(Mission result) {
        // A null result skips recording, but the mission manager is still told the mission
        // finished.
        if (result != null) {
            recordPlay(mission);
            LogUtils.debug(mission.missionDesc + "，已玩盘数：" + mission.setPlayed + "，已累计分数：" + mission.scorePlayed + "，是否完成任务：" + mission.isComplete + "，任务是否失效：" + mission.isFailed);
            if (progress == 100f && !alertShown) {
                showResultMessage(!mission.isFailed);
            }
            // recordPlay has just copied alertShown into isStandardAlert, and showResultMessage
            // sets it too. A mission that already showed its result toast during play is therefore
            // not alerted again.
            if ((mission.isFailed || mission.isComplete) && !mission.isStandardAlert) {
                showResultMessage(!mission.isFailed);
            }
        }
        host.getMissionManager().onMissionFinished(mission);
    }

    /**
     * 记录任务的玩盘结果
     */
    private void recordPlay(Mission mission) {
        endTime = System.currentTimeMillis();
        // Whole seconds since construction, truncated; for example, 95,800 ms becomes 95.
        int consumedTime = (int) ((endTime - startTime) / 1000);
        // Keeps the cumulative score from before this session, next to the new total.
        mission.prePlayedScore = mission.scorePlayed;
        mission.scorePlayed += sessionScore;
        mission.setPlayed++;
        mission.consumedGameTime = consumedTime;
        mission.currentProgress = progress;
        mission.isStandardAlert = alertShown;
        // A started mission that is still open is evaluated from the updated totals; any other
        // mission keeps its flags.
        if (mission.isStart && !mission.isComplete && !mission.isFailed) {
            boolean[] results = evaluateResult(mission);
            mission.isComplete = results[0];
            mission.isFailed = results[1];
        }
        host.getMissionManager().saveMission(mission);      //更新数据
    }

    /**
     * 根据游戏结果评估任务完成情况
     */
    private boolean[] evaluateResult(Mission mission) {
        // For "102": complete when the cumulative score meets the target within setMax games. It
        // fails if the target is met only after setMax, or if setMax games pass without meeting
        // it. Example: target 5000, setMax 3: 5100 after game 2 completes; 4800 after game 3
        // fails. For "101", the outcome depends on reaching the target by the deadline. Any other
        // id yields neither flag.
        boolean complete = false;
        boolean failed = false;
        if (mission.missionId.equals("102")) {
            if (mission.scorePlayed >= mission.targetScore) {
                if (mission.setPlayed <= mission.setMax) {
                    complete = true;
                } else {
                    failed = true;
                }
            } else if (mission.setPlayed >= mission.setMax) {
                failed = true;
            }
        } else if (mission.missionId.equals("101")) {
            if (mission.scorePlayed >= mission.targetScore) {
                if (reachedTime / 1000 <= mission.missionExpirationTimestamp) {
                    complete = true;
                } else {
                    failed = true;
                }
            } else if (System.currentTimeMillis() / 1000 > mission.missionExpirationTimestamp) {
                failed = true;
            }
        }
        return new boolean[]{complete, failed};
    }


    /**
     * 显示任务进度提示框
     */
    private void showProgressMessage(int value) {
        String content = null;
        if (mission.missionId.equals("102")) {
            content = String.format(host.getContext().getString(R.string.dorderex_sdk_boss_score_mission_finished), mission.monsterName, value);
        } else if (mission.missionId.equals("101")) {
            // Arguments follow the resource's placeholders: formatted expiration time, monster
            // name, then percentage.
            content = String.format(host.getContext().getString(R.string.dorderex_sdk_boss_time_mission_finished), SdkUtils.formatTimestamp(mission.missionExpirationTimestamp), mission.monsterName, value);
        }
        ToastUtils.show(host.getContext(), content, Toast.LENGTH_LONG);
    }

    /**
     * 显示任务结果提示框
     */
    private void showResultMessage(boolean succeed) {
        // Sets the mission's flags directly. recordPlay then sees isComplete or isFailed and skips
        // evaluateResult.
        mission.isStandardAlert = true;
        String content = null;
        if (succeed) {
            content = String.format(host.getContext().getString(R.string.dorderex_sdk_boss_mission_success), mission.monsterName);
            mission.isComplete = true;
        } else {
            content = String.format(host.getContext().getString(R.string.dorderex_sdk_boss_mission_failed), mission.monsterName);
            mission.isFailed = true;
        }
        ToastUtils.show(host.getContext(), content, Toast.LENGTH_LONG);
    }

    
}

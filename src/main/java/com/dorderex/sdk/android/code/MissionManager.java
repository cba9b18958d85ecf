package com.dorderex.sdk.android.code;

import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.model.Mission;

/**
 * Keeps the accepted monster mission and the running battle's score.
 */
public class MissionManager {

    private final IOperator operator;

    public MissionManager(IOperator operator) {
        this.operator = operator;
    }

    public int getCurrentScore() {
        return 0;
    }

    public boolean isGameOver() {
        return true;
    }

    public void saveMission(Mission mission) {
    }

    public void onMissionFinished(Mission mission) {
    }

    /**
     * Stops the running mission task; a cancelled task saves its progress.
     */
    public void cancelTask() {
    }
}

package com.dorderex.sdk.android.code.model;

/**
 * A monster mission: "101" reach targetScore before missionExpirationTimestamp (seconds),
 * "102" reach it within setMax games.
 */
public class Mission {
    public String missionId;
    public String monsterName;
    public String missionDesc;
    public int targetScore;
    public int setMax;
    public long missionExpirationTimestamp;
    public boolean isStart;
    public boolean isComplete;
    public boolean isFailed;
    public boolean isStandardAlert;
    public float currentProgress;
    public int scorePlayed;
    public int prePlayedScore;
    public int setPlayed;
    public int consumedGameTime;
}

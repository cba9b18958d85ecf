/*
 * Reads every setting once in the constructor from integer, string and boolean resources of the
 * given context and keeps them in final fields. An existing instance therefore does not see later
 * resource changes, and each getter only returns its field. SdkManager builds one instance, from
 * the application context, when its context is first set.
 */
package com.dorderex.sdk.android.code.base;

import android.content.Context;
import android.content.res.Resources;

import com.dorderex.sdk.android.code.R;

/**
 * The SDK settings, read from res/values/dorderex_sdk.xml.
 */
public class SdkConfig {

    /**
     * environment and the ids are kept as raw integers; this class gives them no meaning.
     */
    private final int gameId, appId, channelId, environment, challengeCredit;
    private final String serverUrl, version;
    private final boolean challengeEnabled, rankEnabled, useCredit;

    public SdkConfig(Context context) {
        // Resources of the context passed in; SdkManager passes the application context.
        Resources res = context.getResources();
        gameId = res.getInteger(R.integer.dorderex_sdk_game_id);
        appId = res.getInteger(R.integer.dorderex_sdk_app_id);
        channelId = res.getInteger(R.integer.dorderex_sdk_channel_id);
        environment = res.getInteger(R.integer.dorderex_sdk_environment);
        challengeCredit = res.getInteger(R.integer.dorderex_sdk_challenge_credit);
        serverUrl = res.getString(R.string.dorderex_sdk_server_url);
        version = res.getString(R.string.dorderex_sdk_version);
        challengeEnabled = res.getBoolean(R.bool.dorderex_sdk_challenge_enabled);
        rankEnabled = res.getBoolean(R.bool.dorderex_sdk_rank_enabled);
        useCredit = res.getBoolean(R.bool.dorderex_sdk_use_credit);
    }

    public int getGameId() {
        return gameId;
    }

    public int getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getEnvironment() {
        return environment;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getVersion() {
        return version;
    }

    public boolean isChallengeEnabled() {
        return challengeEnabled;
    }

    public boolean isRankEnabled() {
        return rankEnabled;
    }

    public int getChallengeCredit() {
        return challengeCredit;
    }

    public boolean isUseCredit() {
        return useCredit;
    }
}

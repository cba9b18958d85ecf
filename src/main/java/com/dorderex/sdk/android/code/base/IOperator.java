/*
 * Lets screens, requests and services reach the context, activity, settings, user, preferences,
 * resource helper and mission manager, and show messages, without depending on SdkManager, which
 * implements it.
 */
package com.dorderex.sdk.android.code.base;

import android.app.Activity;
import android.content.Context;

import com.dorderex.sdk.android.code.MissionManager;
import com.dorderex.sdk.android.code.model.User;
import com.dorderex.sdk.android.code.util.ResourceHelper;
import com.dorderex.sdk.android.code.util.SdkPreferences;

/**
 * What the SDK's screens, requests and services need from their host.
 */
public interface IOperator {

    Context getContext();

    /**
     * May be null when no activity is attached; BaseWidget then falls back to getContext.
     */
    Activity getActivity();

    SdkConfig getConfig();

    User getUser();

    SdkPreferences getPreferences();

    ResourceHelper getResourceHelper();

    MissionManager getMissionManager();

    void showMessage(String msg);

    void showError(String msg);

    void showToast(String msg);
}

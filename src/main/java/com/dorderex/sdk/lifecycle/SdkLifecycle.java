package com.dorderex.sdk.lifecycle;

import android.app.Activity;

import com.dorderex.sdk.android.code.DordeRexSDK;

/**
 * Hands the SDK the game's activity.
 */
public class SdkLifecycle {

    private static SdkLifecycle instance;

    public static SdkLifecycle getInstance() {
        if (instance == null) {
            instance = new SdkLifecycle();
        }
        return instance;
    }

    public void onResume(Activity activity) {
        DordeRexSDK.getInstance().attach(activity);
    }

    /**
     * The activity is gone: the SDK forgets it.
     */
    public void onDestroy() {
        DordeRexSDK.getInstance().exit();
    }
}

// Stand-in for the analytics library: the static calls AppActivity makes, each logged.
package com.tianti;

import android.content.Context;
import android.util.Log;

public class AppLogger {
    private static final String TAG = "AppLogger";

    public static void setDebugLog(int level, int mode) {
        Log.d(TAG, "setDebugLog " + level + " " + mode);
    }

    public static void init(Context context, String appId, String channel) {
        Log.d(TAG, "init " + appId + " " + channel);
    }

    public static void onStart() {
        Log.d(TAG, "onStart");
    }

    public static void onEnd() {
        Log.d(TAG, "onEnd");
    }

    public static void onExit() {
        Log.d(TAG, "onExit");
    }
}

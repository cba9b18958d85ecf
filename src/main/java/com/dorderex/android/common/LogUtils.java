/*
 * Sends debug and error messages to Android's log under one fixed tag, with no on-off switch.
 */
package com.dorderex.android.common;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "DordeRexSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}

/*
 * Shows toasts, short by default.
 */
package com.dorderex.sdk.android.code.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, int length) {
        // Toast needs a thread with a looper, normally the main thread.
        Toast.makeText(context, msg, length).show();
    }
}

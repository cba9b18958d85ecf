/*
 * Sizes SDK dialogs from the display metrics.
 */
package com.dorderex.sdk.android.code.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /**
     * 90% of the screen width, at most 480dp.
     */
    public static int getDialogWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a screen 1080 px wide at density 3 gives min(972, 1440) = 972.
        return Math.min(metrics.widthPixels * 9 / 10, (int) (480 * metrics.density));
    }
}

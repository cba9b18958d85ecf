/*
 * Looks up anim resource ids by name in the context's own package; getIdentifier returns 0 when no
 * such resource exists.
 */
package com.dorderex.sdk.android.code.util;

import android.content.Context;

/**
 * Finds resources by name.
 */
public class ResourceHelper {

    private final Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    public int getAnimId(String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
}

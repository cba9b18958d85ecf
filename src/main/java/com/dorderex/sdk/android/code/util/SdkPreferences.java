/*
 * Stores strings in the private shared preferences file "dorderex_sdk"; apply updates memory at
 * once and writes to disk in the background.
 */
package com.dorderex.sdk.android.code.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values.
 */
public class SdkPreferences {

    private final SharedPreferences preferences;

    public SdkPreferences(Context context) {
        preferences = context.getSharedPreferences("dorderex_sdk", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}

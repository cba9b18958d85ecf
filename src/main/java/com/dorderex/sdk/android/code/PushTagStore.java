package com.dorderex.sdk.android.code;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The local notification id behind each caller tag, kept in preferences.
 */
class PushTagStore {

    private final SharedPreferences preferences;

    PushTagStore(Context context) {
        preferences = context.getSharedPreferences("dorderex_push_tags", Context.MODE_PRIVATE);
    }

    void put(String tag, String id) {
        preferences.edit().putString(tag, id).apply();
    }

    /**
     * The id stored for tag, "" when there is none.
     */
    String getId(String tag) {
        return preferences.getString(tag, "");
    }

    /**
     * The tag stored with id, "" when there is none.
     */
    String getTag(String id) {
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue().equals(id)) {
                return entry.getKey();
            }
        }
        return "";
    }

    void remove(String tag) {
        preferences.edit().remove(tag).apply();
    }

    void clear() {
        preferences.edit().clear().apply();
    }
}

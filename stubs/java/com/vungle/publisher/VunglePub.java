// Stand-in for the Vungle SDK: playable after init with an app id; a play is a plain dialog.
package com.vungle.publisher;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private static final int DURATION = 15000;
    private final List<EventListener> listeners = new ArrayList<>();
    private Context context;
    private boolean playable;

    public static VunglePub getInstance() { return instance; }

    public void init(Context context, final String appId) {
        this.context = context;
        new Handler(Looper.getMainLooper()).post(() -> {
            playable = appId != null && !appId.isEmpty();
            for (EventListener l : new ArrayList<>(listeners)) l.onAdPlayableChanged(playable);
        });
    }

    public void setEventListeners(EventListener... ls) { listeners.clear(); listeners.addAll(Arrays.asList(ls)); }
    public void clearEventListeners() { listeners.clear(); }
    public boolean isAdPlayable() { return playable; }

    public void playAd() {
        if (!playable) {
            for (EventListener l : new ArrayList<>(listeners)) l.onAdUnavailable("not playable");
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.setOnDismissListener(d -> {
            for (EventListener l : new ArrayList<>(listeners)) {
                // Every dismissal counts as a completed 15-second view here, whereas the Vungle
                // SDK reports the time actually watched and the video's real length.
                l.onVideoView(true, DURATION, DURATION);
                l.onAdEnd(true);
            }
        });
        dialog.show();
        for (EventListener l : new ArrayList<>(listeners)) l.onAdStart();
    }

    public void onPause() {}
    public void onResume() {}
}

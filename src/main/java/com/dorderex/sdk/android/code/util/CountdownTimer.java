/*
 * Counts down in one-second steps by reposting a single Runnable on a main-looper Handler. Each
 * step reports the remaining time, then either finishes or subtracts 1000 ms and schedules itself
 * again.
 */
package com.dorderex.sdk.android.code.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks once a second on the main looper, from the given time down to 0, then finishes.
 */
public class CountdownTimer {

    public interface OnTickListener {
        void onTick(long millisUntilFinished);
    }

    public interface OnFinishListener {
        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining;
    private OnTickListener tickListener;
    private OnFinishListener finishListener;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (tickListener != null) {
                // Clamped at 0 so that a start value that is not a multiple of 1000 never reports
                // a negative time. Example: 2500 ticks 2500, 1500, 500, then 0, and then finishes.
                tickListener.onTick(Math.max(remaining, 0));
            }
            if (remaining <= 0) {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                return;
            }
            remaining -= 1000;
            handler.postDelayed(this, 1000);
        }
    };

    public CountdownTimer(long millis) {
        remaining = millis;
    }

    public void setOnTickListener(OnTickListener listener) {
        tickListener = listener;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public void start() {
        // Runs on the caller's thread, so the first tick arrives before start returns.
        step.run();
    }

    /**
     * Removes any pending step without resetting remaining.
     */
    public void cancel() {
        handler.removeCallbacks(step);
    }
}

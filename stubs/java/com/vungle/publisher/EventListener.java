// Stand-in for the Vungle SDK: the ad event listener.
package com.vungle.publisher;

public interface EventListener {
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
    void onAdStart();
    void onAdEnd(boolean wasSuccessfulView);
    void onAdPlayableChanged(boolean isAdPlayable);
    void onAdUnavailable(String reason);
}

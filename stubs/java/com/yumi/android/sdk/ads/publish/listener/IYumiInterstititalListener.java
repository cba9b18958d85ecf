// Stand-in for the Yumi ad SDK: interstitial events.
package com.yumi.android.sdk.ads.publish.listener;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;

public interface IYumiInterstititalListener {
    void onInterstitialPrepared();
    void onInterstitialPreparedFailed(LayerErrorCode errorCode);
    void onInterstitialExposure();
    void onInterstitialClicked();
    void onInterstitialClosed();
}

// Stand-in for the AdMob SDK (play-services-ads): the rewarded video ad.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
    void pause();
    void resume();
    void destroy();
}

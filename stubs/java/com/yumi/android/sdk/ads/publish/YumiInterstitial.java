// Stand-in for the Yumi ad SDK: an interstitial shown as a plain dialog; a tap on it is a click.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

public class YumiInterstitial {
    private final Activity activity;
    private IYumiInterstititalListener listener;
    private boolean prepared;
    private Dialog dialog;

    public YumiInterstitial(Activity activity, String appId, boolean auto) { this.activity = activity; }
    public void setInterstitialEventListener(IYumiInterstititalListener l) { listener = l; }

    public void requestYumiInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Being prepared depends only on the network connection here, whereas the Yumi SDK
            // fetches a real ad, which can also fail while online.
            prepared = YumiBanner.online(activity);
            if (listener == null) return;
            if (prepared) listener.onInterstitialPrepared(); else listener.onInterstitialPreparedFailed(LayerErrorCode.ERROR_NO_FILL);
        });
    }

    public void showInterstitial(boolean unused) {
        if (!prepared) return;
        prepared = false;
        dialog = new Dialog(activity);
        View ad = new View(activity);
        ad.setOnClickListener(v -> { if (listener != null) listener.onInterstitialClicked(); });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> { dialog = null; if (listener != null) listener.onInterstitialClosed(); });
        dialog.show();
        if (listener != null) listener.onInterstitialExposure();
    }

    public boolean onBackPressed() {
        if (dialog == null) return false;
        dialog.dismiss();
        return true;
    }

    public void onPause() {}
    public void onResume() {}
    public void onDestory() { if (dialog != null) dialog.dismiss(); }
}

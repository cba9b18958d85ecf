// Stand-in for the Yumi ad SDK: a banner (a plain view in the given container; a tap on it is a click).
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.yumi.android.sdk.ads.publish.enumbean.AdSize;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiBannerListener;

public class YumiBanner {
    private final Activity activity;
    private FrameLayout container;
    private IYumiBannerListener listener;

    public YumiBanner(Activity activity, String appId, boolean auto) { this.activity = activity; }
    public void setBannerContainer(FrameLayout container, AdSize size) { this.container = container; }
    public void setBannerEventListener(IYumiBannerListener l) { listener = l; }

    /** A request fails when the device has no network connection. */
    static boolean online(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void requestYumiBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A request fails here only when there is no network connection, whereas the Yumi SDK
            // fetches a real ad, which can also fail while online, for example with no fill.
            boolean ok = online(activity);
            if (ok) {
                View ad = new View(activity);
                ad.setOnClickListener(v -> { if (listener != null) listener.onBannerClicked(); });
                container.addView(ad, 320, 50);
            }
            if (listener == null) return;
            if (ok) listener.onBannerPrepared(); else listener.onBannerPreparedFailed(LayerErrorCode.ERROR_NO_FILL);
        });
    }

    public void resumeBanner() {
        container.setVisibility(View.VISIBLE);
        if (listener != null && container.getChildCount() > 0) listener.onBannerExposure();
    }

    public void dismissBanner() {
        boolean shown = container.getVisibility() == View.VISIBLE && container.getChildCount() > 0;
        container.setVisibility(View.GONE);
        if (listener != null && shown) listener.onBannerClosed();
    }

    public void onPause() {}
    public void onResume() {}
    public void onDestroy() { container.removeAllViews(); }
}

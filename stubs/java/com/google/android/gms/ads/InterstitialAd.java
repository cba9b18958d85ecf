// Stand-in for the AdMob SDK (play-services-ads): a full-screen ad shown as a plain dialog.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private boolean loaded;
    private final AdListener[] listener = new AdListener[1];

    public InterstitialAd(Context context) { this.context = context; }
    public void setAdUnitId(String id) {}
    public void setAdListener(AdListener l) { listener[0] = l; }
    public void loadAd(AdRequest request) { loaded = false; AdRequest.answer(context, () -> loaded = true, listener); }
    public boolean isLoaded() { return loaded; }

    /**
     * Shows even with no ad loaded; the AdMob class then shows nothing.
     */
    public void show() {
        loaded = false;
        Dialog dialog = new Dialog(context);
        dialog.setOnDismissListener(d -> { if (listener[0] != null) listener[0].onAdClosed(); });
        dialog.show();
        if (listener[0] != null) listener[0].onAdOpened();
    }
}

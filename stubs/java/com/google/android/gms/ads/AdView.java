// Stand-in for the AdMob SDK (play-services-ads): the banner view (a plain view).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private final AdListener[] listener = new AdListener[1];

    public AdView(Context context) { super(context); }
    public void setAdSize(AdSize size) {}
    public void setAdUnitId(String id) {}
    public void setAdListener(AdListener l) { listener[0] = l; }
    public void loadAd(AdRequest request) { AdRequest.answer(getContext(), () -> {}, listener); }
}

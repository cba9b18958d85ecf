// Stand-in for the AdMob SDK (play-services-ads): an ad request.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) { return this; }
        public AdRequest build() { return new AdRequest(); }
    }

    /** Answers a load later on the main looper: an empty unit id fails (invalid request). */
    static void answer(final String unitId, final Runnable loaded, final AdListener[] listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            boolean ok = unitId != null && !unitId.isEmpty();
            if (ok) loaded.run();
            if (listener[0] == null) return;
            if (ok) listener[0].onAdLoaded(); else listener[0].onAdFailedToLoad(1);
        });
    }
}

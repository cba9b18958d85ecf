// Stand-in for the AdMob SDK (play-services-ads): an ad request.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) { return this; }
        public AdRequest build() { return new AdRequest(); }
    }

    /** Answers a load later on the main looper: without a network connection it fails (code 2, network error). */
    static void answer(final android.content.Context context, final Runnable loaded, final AdListener[] listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            android.net.NetworkInfo network = ((android.net.ConnectivityManager) context
                    .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean ok = network != null && network.isConnected();
            if (ok) loaded.run();
            if (listener[0] == null) return;
            if (ok) listener[0].onAdLoaded(); else listener[0].onAdFailedToLoad(2);
        });
    }
}

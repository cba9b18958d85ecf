package com.dorderex.android.pay;

import android.app.Activity;

/**
 * Settings of DordeRex pay: debug logging and the pay channel. Orders are paid outside the game,
 * so the activity is not needed.
 */
public class PayConfig {

    boolean debug;
    PayManager.PayChannel channel = PayManager.PayChannel.DORDEREX;

    public PayConfig(Activity activity) {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setChannel(PayManager.PayChannel channel) {
        this.channel = channel;
    }
}

package com.dorderex.sdk.android.code;

import android.content.Context;

import com.dorderex.sdk.android.code.base.IOperator;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.a.a_2;

/**
 * Lets the push agent show each delivered remote message while push is on.
 */
class PushMessageHandler extends UmengMessageHandler {

    /**
     * The push switch (PushManager reads and sets it); off, nothing is shown or scheduled.
     */
    static boolean enabled = true;

    private final IOperator host;

    PushMessageHandler(IOperator host) {
        this.host = host;
    }

    @Override
    public void handleMessage(Context context, a_2 message) {
        if (enabled) {
            super.handleMessage(host.getContext(), message);
        }
    }
}

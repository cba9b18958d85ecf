// Stand-in for Umeng's handler of delivered remote messages: PushAgent.deliver calls handleMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a_2;

public class UmengMessageHandler {
    public void handleMessage(Context context, a_2 message) {}
}

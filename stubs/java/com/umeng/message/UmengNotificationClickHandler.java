// Stand-in for Umeng's handler of clicked notifications: PushAgent.click calls launchApp.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.a.a_2;

public class UmengNotificationClickHandler {
    /** Brings the app up with its launch activity. */
    public void launchApp(Context context, a_2 message) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

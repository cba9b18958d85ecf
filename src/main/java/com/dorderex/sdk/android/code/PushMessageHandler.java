package com.dorderex.sdk.android.code;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dorderex.sdk.android.code.base.IOperator;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.a.a_2;

/**
 * Shows each delivered remote message as a notification while push is on.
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
        if (!enabled) {
            return;
        }
        Context app = host.getContext();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(app)
                .setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(message.title)
                .setContentText(message.text)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("push");
        }
        manager.notify(message.h, 0, builder.build());
    }
}

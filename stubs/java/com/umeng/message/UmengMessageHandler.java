// Stand-in for Umeng's handler of delivered remote messages: PushAgent.deliver calls handleMessage,
// which shows the message as a notification.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.umeng.message.a.a_2;

public class UmengMessageHandler {
    public void handleMessage(Context context, a_2 message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every message is shown as a notification here, whereas Umeng's handler shows only
        // notification messages and passes custom messages to dealWithCustomMessage.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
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

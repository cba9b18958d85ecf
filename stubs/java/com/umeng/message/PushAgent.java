// Stand-in for the Umeng push agent: keeps the registration id, aliases and local notifications,
// and shows a kept local notification when it falls due; the host delivers a remote message
// (deliver) or clicks its notification (click).
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.a.a_2;
import com.umeng.message.local.b;
import com.umeng.message.local.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    String registrationId = "";
    private final Map<String, String> aliases = new HashMap<>();
    private final Map<String, b> notifications = new LinkedHashMap<>();
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) { this.context = context; }

    /** One agent per application. */
    public static PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new PushAgent(app);
        return instance;
    }

    public void setNotificationPlaySound(int mode) {}
    public void setNotificationPlayLights(int mode) {}
    public void setNotificationPlayVibrate(int mode) {}
    public void setLocalNotificationIntervalLimit(boolean limit) {}
    public void setDisplayNotificationNumber(int number) {}
    public void setNotificaitonOnForeground(boolean show) {}
    public void setDebugMode(boolean debug) {}
    public void onAppStart() {}
    public void setMessageHandler(UmengMessageHandler handler) { messageHandler = handler; }
    public void setNotificationClickHandler(UmengNotificationClickHandler handler) { clickHandler = handler; }

    /** Registers the device once; the id reaches the callback on the main looper. */
    public void enable(final IUmengRegisterCallback callback) {
        if (registrationId.isEmpty()) registrationId = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegistered(registrationId));
    }

    /** One alias per type. */
    public void setAlias(String alias, String type) { aliases.put(type, alias); }
    public void deleteAlias(String alias, String type) { aliases.remove(type, alias); }

    /** Kept (by id, replacing one with that id) when it has an id and a date time that parses. */
    public boolean addLocalNotification(b notification) {
        if (notification.a() == null || notification.a().isEmpty() || !showAt(notification, notification.p())) return false;
        notifications.put(notification.a(), notification);
        return true;
    }

    /**
     * Shows the notification at time (false when it does not parse) while it is kept, then a
     * repeating one at its next time.
     */
    private boolean showAt(final b notification, final String time) {
        long at;
        try {
            at = c_2.a(time);
        } catch (Exception e) {
            return false;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (notifications.get(notification.a()) != notification) return;
            a_2 message = new a_2();
            message.h = notification.a();
            message.title = notification.b();
            message.text = notification.c();
            new UmengMessageHandler().handleMessage(context, message);
            if (notification.p().compareTo(time) > 0) showAt(notification, notification.p());
        }, at - System.currentTimeMillis());
        return true;
    }

    public b findLocalNotification(String id) { return notifications.get(id); }
    public List<b> findAllLocalNotifications() { return new ArrayList<>(notifications.values()); }
    public boolean deleteLocalNotification(String id) { return notifications.remove(id) != null; }
    public void clearLocalNotifications() { notifications.clear(); }

    /** A remote message arrives: the message handler gets it. */
    public void deliver(a_2 message) { if (messageHandler != null) messageHandler.handleMessage(context, message); }

    /** The user clicks a remote message's notification: the click handler gets it. */
    public void click(a_2 message) { if (clickHandler != null) clickHandler.launchApp(context, message); }
}

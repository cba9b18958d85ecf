/*
 * Wraps one push agent in a process-wide singleton. The constructor configures notification
 * behaviour, routes clicks to handleNotification and, once the device registers, binds an alias
 * built from the user's uid and environment. Clicked pushes become ActionReceiver broadcasts and
 * are stored as JSON in preferences. Local notifications are scheduled under caller tags:
 * PushTagStore maps each tag to a generated id, scheduling replaces the tag's earlier
 * notification, and an AlarmManager alarm broadcasts ACTION_LOCAL_MESSAGE with the id and tag.
 * Removal deletes from the agent, cancels the alarm and drops the tag. The on/off switch is the
 * static PushMessageHandler.enabled.
 */
package com.dorderex.sdk.android.code;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorderex.android.common.JsonUtils;
import com.dorderex.android.common.LogUtils;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.util.SdkUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.a.a_2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class PushManager {

    /**
     * getInstance has no locking. The first IOperator passed is kept, and later arguments are
     * ignored.
     */
    private static PushManager instance;

    private PushTagStore tagStore;
    private IOperator sdk;
    private PushAgent pushAgent;
    private Context context;

    /**
     * 上一次保存的用户设备Token
     */
    private String lastToken = "";

    /**
     * Joins two values with an underscore; for example, uid 42 and environment 1 give "42_1".
     */
    private static final String ALIAS_FORMAT = "%s_%s";

    private static final String PUSH_MESSAGE_KEY = "push_message";

    private PushManager(IOperator sdk) {
        this.sdk = sdk;
        context = sdk.getContext();
        tagStore = new PushTagStore(context);
        pushAgent = PushAgent.getInstance(context);
        pushAgent.setNotificationPlaySound(1);
        pushAgent.setNotificationPlayLights(0);
        pushAgent.setNotificationPlayVibrate(1);
        pushAgent.onAppStart();
        pushAgent.setLocalNotificationIntervalLimit(false);
        pushAgent.setDisplayNotificationNumber(1);
        pushAgent.setNotificaitonOnForeground(false);
        pushAgent.setMessageHandler(new PushMessageHandler(sdk));
        pushAgent.setDebugMode(false);
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, a_2 uMessage) {
                super.launchApp(context, uMessage);
                handleNotification(uMessage);
            }
        });
        // The alias is bound on registration only when a user is known (uid non-zero). Otherwise
        // it waits for a later setAlias call.
        pushAgent.enable(new IUmengRegisterCallback() {

            @Override
            public void onRegistered(String registerId) {
                LogUtils.debug("device_token===" + registerId);
                if (PushManager.this.sdk.getUser().uid != 0) {
                    setAlias(PushManager.this.sdk.getUser().uid);
                }
            }

        });
    }

    public static PushManager getInstance(IOperator sdk) {
        if (instance == null) {
            instance = new PushManager(sdk);
        }
        return instance;
    }

    public void restartPush() {
        pushAgent.onAppStart();
    }

    /**
     * 手动处理推送消息
     */
    public void handleNotification(a_2 uMessage) {
        // Reads the message's custom map. A missing or empty map, a missing "key1", or a "key1" of
        // "1" does nothing. Pages "1000" and "1001" map to type "top", "1100" and "1101" map to
        // "challenge", and any other page gets an empty type. "key2", when present, becomes the
        // param.
        if (uMessage.B != null && uMessage.B.size() != 0) {
            if (uMessage.B.get("key1") != null) {
                String page = uMessage.B.get("key1");
                if (!page.equals("1")) {

                    // Saving overwrites the previous message, so loadMessage returns only the
                    // latest one, or "" if none was saved.
                    saveMessage(JsonUtils.toJson(uMessage));
                    String type = "";
                    if (page.equals("1000") || page.equals("1001")) {
                        type = "top";
                    }
                    if (page.equals("1100") || page.equals("1101")) {
                        type = "challenge";
                    }

                    String param = "";
                    if (uMessage.B.get("key2") != null) {
                        param = uMessage.B.get("key2");
                    }

                    ActionReceiver.Message message = new ActionReceiver.Message();
                    Map<String, Object> extras = new HashMap<String, Object>();
                    extras.put("id", uMessage.h);       //消息ID
                    extras.put("type", type);           //消息类型
                    extras.put("param", param);         //第一个参数
                    message.action = ActionReceiver.ACTION_RECEIVE_PUSH;
                    message.extras = extras;
                    ActionReceiver.sendMessage(context, message);
                    LogUtils.debug("param:page==" + page + ",challengeId==" + param);
                }
            }
        }
    }

    public void saveMessage(String message) {
        sdk.getPreferences().putString(PUSH_MESSAGE_KEY, message);
    }

    public String loadMessage() {
        return sdk.getPreferences().getString(PUSH_MESSAGE_KEY, "");
    }

    /**
     * 设置应用在前台时弹出推送消息开关
     */
    public void setForegroundNotify(boolean enable) {
        pushAgent.setNotificaitonOnForeground(enable);
    }

    /**
     * 设置推送别名(UID)
     */
    public void setAlias(int uid) {
        // The alias type comes from currentAlias, so the same uid can hold separate aliases per
        // app and channel.
        pushAgent.setAlias(String.format(ALIAS_FORMAT, uid, sdk.getConfig().getEnvironment()), currentAlias());
    }

    /**
     * 清除推送别名
     */
    public void deleteAlias(int uid) {
        try {
            // Removes the aliases for both environment values 1 and 0, so logout works whatever
            // environment was active. Errors are printed and swallowed.
            pushAgent.deleteAlias(String.format(ALIAS_FORMAT, uid, 1), currentAlias());
            pushAgent.deleteAlias(String.format(ALIAS_FORMAT, uid, 0), currentAlias());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String currentAlias() {
        // Channel 0 gives the app id alone; otherwise the result is "appId_channelId", for example
        // "7_3".
        if (sdk.getConfig().getChannelId() == 0) {
            return "" + sdk.getConfig().getAppId();
        }
        return String.format(ALIAS_FORMAT, sdk.getConfig().getAppId(), sdk.getConfig().getChannelId());
    }

    /**
     * 获取友盟Device Token
     */
    public String getDeviceToken(Context context) {
        LogUtils.debug("device_token===" + UmengRegistrar.getRegistrationId(context));
        return UmengRegistrar.getRegistrationId(context);
    }

    /**
     * 判断Token是否已经切换
     */
    public boolean tokenChanged(String token) {
        // Reports a change and remembers the new token. For example, starting from "", "abc"
        // returns true, then "abc" again returns false.
        if (token.equals(lastToken)) {
            return false;
        }
        lastToken = token;
        return true;
    }

    /**
     * 清除用户的SDK内部状态
     */
    public void clearUserState() {
        deleteAlias(sdk.getUser().uid);
        // Resetting makes the next tokenChanged call report true for any non-empty token.
        lastToken = "";
    }

    public void setPushEnabled(boolean enabled) {
        // Static, so every PushManager and the message handler see the same switch.
        PushMessageHandler.enabled = enabled;
    }

    public boolean isPushEnabled() {
        return PushMessageHandler.enabled;
    }

    public void setDebugMode(boolean enabled) {
        pushAgent.setDebugMode(enabled);
    }

    /**
     * 增加一条推送信息,一次性的，非重复推送
     */
    public void scheduleNotification(String tag, String title, String time) {
        // When disabled, this returns before touching the tag's existing notification, so that one
        // stays scheduled.
        if (PushMessageHandler.enabled == false) {
            LogUtils.error("推送开关已关闭，设置无效，请开启后重新设置");
            return;
        }

        com.umeng.message.local.b localNotification = buildLocalNotification(tag, title);
        localNotification.d(time);

        if (pushAgent.addLocalNotification(localNotification)) {
            // An alarm is set only when the agent accepts the notification. The tag-to-id mapping
            // is written earlier, either way.
            refreshAlarm(localNotification.a());
        }
    }

    /**
     * 增加一条重复推送信息
     * dayOfMonth在1-31之间时按月循环；否则weekday在1-7之间时按周循环（1代表周一，7代表周日）；否则daily为true时按日循环
     */
    public void scheduleRepeatingNotification(String tag, String body, int dayOfMonth, int weekday, boolean daily, String time) {
        if (PushMessageHandler.enabled == false) {
            LogUtils.error("推送开关已关闭，设置无效，请开启后重新设置");
            return;
        }
        // One of the three must select a cycle; a call that selects none keeps the tag's old push.
        if ((dayOfMonth < 1 || dayOfMonth > 31) && (weekday < 1 || weekday > 7) && !daily) {
            return;
        }

        com.umeng.message.local.b localNotification = buildLocalNotification(tag, body);
        Calendar date = null;

        // Month wins over week, and week over day.
        if (dayOfMonth >= 1 && dayOfMonth <= 31) {
            localNotification.g(999);
            localNotification.h(2);
            date = nextMonthlyDate(dayOfMonth);
            LogUtils.debug("按月循环");
        } else if (weekday >= 1 && weekday <= 7) {
            localNotification.g(999);
            localNotification.h(3);
            localNotification.i(7);
            date = nextWeeklyDate(weekday);
            LogUtils.debug("按周循环");
        } else if (daily) {
            localNotification.g(999);
            localNotification.h(3);
            date = nextDailyDate(time);
            LogUtils.debug("按日循环");
        }
        // The chosen day is formatted as yyyy-MM-dd and joined to the caller's time with one
        // space.
        String text = String.format("%s %s", formatCalendar(date), time);
        localNotification.d(text);
        LogUtils.debug("push time==" + text);
        if (pushAgent.addLocalNotification(localNotification)) {
            refreshAlarm(localNotification.a());
        }
    }

    /**
     * Removes any notification already under this tag first, so each tag holds at most one. The
     * title is set through both b and c, and the tag-to-id mapping is stored before the agent
     * accepts it.
     */
    private com.umeng.message.local.b buildLocalNotification(String tag, String title) {
        removeExisting(tag);

        com.umeng.message.local.b localNotification = new com.umeng.message.local.b();
        localNotification.a(SdkUtils.generateId(context));
        localNotification.b(title);
        localNotification.c(title);

        tagStore.put(tag, localNotification.a());

        return localNotification;
    }

    private void removeExisting(String tag) {
        // Both scheduling methods therefore reject an empty tag, but only after the enabled check.
        if (TextUtils.isEmpty(tag))
            throw new IllegalArgumentException("the push id must not be null or empty.");

        if (!TextUtils.isEmpty(lookupTag(tag))) {
            removeNotification(tag);
        }
    }

    private String lookupTag(String tag) {
        return tagStore.getId(tag);
    }

    private Calendar nextMonthlyDate(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();

        // Example: today the 20th and dayOfMonth 5 gives the 5th of next month; today the 5th
        // gives today. A lenient Calendar rolls a day past month end into the next month.
        if (calendar.get(Calendar.DAY_OF_MONTH) > dayOfMonth) {
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        return calendar;
    }

    private Calendar nextWeeklyDate(int weekday) {
        Calendar calendar = Calendar.getInstance();

        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // Converts Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7. Sunday 1 gives 6%7+1=7,
        // Monday 2 gives 7%7+1=1, and Saturday 7 gives 12%7+1=6.
        week = (week + 5) % 7 + 1;
        int current = calendar.get(Calendar.DAY_OF_MONTH);

        int target = 0;
        // Example: Wednesday (3) the 10th gives 10+7-2=15 for weekday 1, 12 for weekday 5, and the
        // 10th itself for weekday 3. Days past month end roll over.
        if (weekday >= week) {
            target = current + weekday - week;
        } else {
            target = current + 7 - (week - weekday);
        }
        calendar.set(Calendar.DAY_OF_MONTH, target);

        return calendar;
    }

    private Calendar nextDailyDate(String time) {
        Calendar calendar = Calendar.getInstance();

        String date = formatTime(System.currentTimeMillis());
        String timestamp = String.format("%s %s", date, time);
        int current = calendar.get(Calendar.DAY_OF_MONTH);

        long stamp = 0;
        try {
            // If parsing fails, stamp stays 0, so the current time is always later and the date
            // moves to tomorrow.
            stamp = com.umeng.message.local.c_2.a(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If today's time has already passed, the first firing is tomorrow. Example: at 21:00, a
        // time of 20:00 gives tomorrow.
        if (System.currentTimeMillis() > stamp) {
            calendar.set(Calendar.DAY_OF_MONTH, current + 1);
        }

        return calendar;
    }

    private String formatTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return formatCalendar(calendar);
    }

    private String formatCalendar(Calendar calendar) {
        // Built per call, with the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return format.format(calendar.getTime());
    }

    /**
     * 根据推送信息的时间设置或取消对应的闹钟
     */
    public void refreshAlarm(String id) {
        try {
            // A found notification whose h() is non-zero gets an alarm at the time parsed from
            // p(). Otherwise any alarm for the id is cancelled. Exceptions, including parse
            // failures, are swallowed and leave the alarm as it was.
            com.umeng.message.local.b localNotification = pushAgent.findLocalNotification(id);
            if (localNotification != null && localNotification.h() != 0) {
                long time = com.umeng.message.local.c_2.a(localNotification.p());
                LogUtils.debug("date==" + localNotification.p() + ",time==" + time);
                setAlarm(id, time);
            } else {
                cancelAlarm(id);
            }
        } catch (Exception e) {
        }
    }


    //---------------------  设置在指定时间触发推送 闹钟 Start------------------------//

    /**
     * 给此id对应的消息注册一个推送时触发的闹钟
     */
    private void setAlarm(String id, long time) {
        if (TextUtils.isEmpty(id)) {
            LogUtils.debug("id is empty");
            return;
        } else {
            LogUtils.debug("set alarm, id==" + id);
        }

        PendingIntent pendingIntent = buildAlarmIntent(id);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A PendingIntent with the same request code and intent replaces any earlier alarm for
        // this id.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * 清除此id对应的推送时触发的闹钟
     */
    private void cancelAlarm(String id) {
        if (TextUtils.isEmpty(id)) {
            LogUtils.debug("id is empty");
            return;
        } else {
            LogUtils.debug("cancel alarm, id==" + id);
        }

        // Cancelling works because the rebuilt PendingIntent matches the one used by setAlarm. Its
        // request code is the same, and matching ignores extras.
        PendingIntent pendingIntent = buildAlarmIntent(id);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * 创建需要定时发送的PendingIntent
     * PendingIntent中包含希望发送的广播
     */
    private PendingIntent buildAlarmIntent(String id) {
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("id", id);
        // removeNotification cancels the alarm before removing the tag, so this reverse lookup
        // still finds it there.
        extras.put("tag", tagStore.getTag(id));

        ActionReceiver.Message message = new ActionReceiver.Message();
        message.action = ActionReceiver.ACTION_LOCAL_MESSAGE;
        message.extras = extras;

        // The id's hash keeps alarms for different ids apart, and FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing PendingIntent.
        int requestCode = id.hashCode();
        Intent intent = ActionReceiver.buildIntent(message);

        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    //---------------------  设置在指定时间触发推送 闹钟 End------------------------//


    /**
     * 清除所有推送消息
     */
    public void clearAllNotifications() {
        if (pushAgent.findAllLocalNotifications() != null) {
            // Alarms are cancelled from the agent's list before it is cleared, because the ids are
            // gone afterwards.
            for (com.umeng.message.local.b notification : pushAgent.findAllLocalNotifications()) {
                cancelAlarm(notification.a());
            }
        }
        pushAgent.clearLocalNotifications();
        tagStore.clear();
    }

    /**
     * 清除单个推送消息
     */
    public void removeNotification(String tag) {
        // Both lookups must run before tagStore.remove, or the agent deletion and alarm cancel
        // would get no id.
        boolean result = pushAgent.deleteLocalNotification(lookupTag(tag));
        cancelAlarm(lookupTag(tag));
        tagStore.remove(tag);

        LogUtils.debug("delete push tag==" + tag + "," + result);
    }

}

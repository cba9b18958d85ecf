/*
 * Holds the SDK's process-wide state behind a lazily created singleton: the application context,
 * the current activity, the settings, the session user and the services built from the context.
 * The first call to getContext, or the first non-null activity passed to setActivity, runs
 * setContext, which builds the config, preferences, resource helper and mission manager together.
 * Each getter for those services calls getContext first, so they exist before they are returned.
 * setUser and setCredit store the session under one preferences key and broadcast login-state and
 * credit changes to the game through ActionReceiver.
 */
package com.dorderex.sdk.android.code;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dorderex.android.common.JsonUtils;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.base.SdkConfig;
import com.dorderex.sdk.android.code.model.User;
import com.dorderex.sdk.android.code.util.ResourceHelper;
import com.dorderex.sdk.android.code.util.SdkPreferences;
import com.dorderex.sdk.android.code.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's host: context and current activity, settings, the signed-in user and the SDK's
 * services.
 */
public class SdkManager implements IOperator {

    /**
     * Preferences key holding the session user as JSON, or an empty string when there is no
     * session.
     */
    private static final String SESSION_KEY = "session";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SdkManager instance;

    private Context context;
    private Activity activity;
    private SdkConfig config;
    /**
     * Starts as an empty User with uid 0, so getLoginState reports 0 and setUser has an old value
     * to compare against before any session is set.
     */
    private User user = new User();
    private SdkPreferences preferences;
    private ResourceHelper resourceHelper;
    private MissionManager missionManager;

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * Before the SDK has an activity, the context is the running application.
     */
    @Override
    public Context getContext() {
        if (context == null) {
            try {
                // Reads the running Application through ActivityThread.currentApplication by
                // reflection, so the SDK can work before any activity is attached; any failure
                // becomes an IllegalStateException.
                setContext((Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null));
            } catch (Exception e) {
                throw new IllegalStateException("no application context", e);
            }
        }
        return context;
    }

    private void setContext(Context context) {
        // Keeps the application context rather than the activity, so this singleton does not hold
        // an activity through it.
        this.context = context.getApplicationContext();
        config = new SdkConfig(this.context);
        preferences = new SdkPreferences(this.context);
        resourceHelper = new ResourceHelper(this.context);
        // Built last, with this manager as its operator.
        missionManager = new MissionManager(this);
    }

    void setActivity(Activity activity) {
        this.activity = activity;
        // Only the first activity seeds the context; later activities replace the activity but
        // keep the services already built, and null clears only the activity.
        if (activity != null && context == null) {
            setContext(activity);
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public SdkConfig getConfig() {
        // Called for its side effect of building the config on first use.
        getContext();
        return config;
    }

    public int getGameId() {
        return getConfig().getGameId();
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public SdkPreferences getPreferences() {
        getContext();
        return preferences;
    }

    @Override
    public ResourceHelper getResourceHelper() {
        getContext();
        return resourceHelper;
    }

    @Override
    public MissionManager getMissionManager() {
        getContext();
        return missionManager;
    }

    /**
     * The stored session, or null.
     */
    User loadSession() {
        // An empty string means no session, whether the key was never written or setUser stored a
        // user with uid 0.
        String json = getPreferences().getString(SESSION_KEY, "");
        return json.length() == 0 ? null : JsonUtils.getGson().fromJson(json, User.class);
    }

    /**
     * Takes the server's user as the session, stores it and tells the game of a changed login
     * state or credit.
     */
    void setUser(User newUser) {
        User old = user;
        user = newUser;
        // A user with uid 0 clears the stored session instead of saving it.
        getPreferences().putString(SESSION_KEY, newUser.uid == 0 ? "" : JsonUtils.toJson(newUser));
        // Example: a guest with uid 7 who registers keeps uid 7 while guest turns false, so only
        // the login-state broadcast fires; switching from uid 7 to uid 9 fires both broadcasts.
        if (old.uid != newUser.uid || old.guest != newUser.guest) {
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("state", getLoginState());
            send(ActionReceiver.ACTION_LOGIN_STATE_CHANGE, extras);
        }
        if (old.uid != newUser.uid || old.credit != newUser.credit) {
            sendCredit();
        }
    }

    /**
     * 0 none, 1 guest, 2 account.
     */
    int getLoginState() {
        // Example: uid 0 gives 0 whatever guest says; uid 5 gives 1 when guest is true and 2 when
        // it is false.
        return user.uid == 0 ? 0 : user.guest ? 1 : 2;
    }

    void setCredit(int credit) {
        // An unchanged credit writes and broadcasts nothing.
        if (user.credit != credit) {
            user.credit = credit;
            getPreferences().putString(SESSION_KEY, JsonUtils.toJson(user));
            sendCredit();
        }
    }

    private void sendCredit() {
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("credit", user.credit);
        send(ActionReceiver.ACTION_UPDATECREDITS, extras);
    }

    /**
     * Wraps the action and extras in an ActionReceiver message and sends it with the application
     * context.
     */
    void send(String action, Map<String, Object> extras) {
        ActionReceiver.Message message = new ActionReceiver.Message();
        message.action = action;
        message.extras = extras;
        ActionReceiver.sendMessage(getContext(), message);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    @Override
    public void showError(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(getContext(), msg, Toast.LENGTH_SHORT);
    }
}

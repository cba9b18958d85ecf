package com.dorderex.sdk.android.code;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorderex.android.common.JsonUtils;
import com.dorderex.android.common.LogUtils;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.model.User;
import com.dorderex.sdk.android.code.util.ImageLoaderUtil;
import com.dorderex.sdk.android.code.util.SdkUtils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The SDK's facade for the game. Events reach the game as broadcasts through ActionReceiver,
 * which onCreate builds and the first onResume (through SdkLifecycle) registers.
 */
public class DordeRexSDK {

    public interface CASDKCloseListener {
        void onClose();
    }

    public interface CALoginStateChangedListener {
        void onChanged(int loginState);
    }

    public interface CACoinChangeListener {
        void onChanged(int coin);
    }

    public interface CAInvitedChallengeListener {
        void onInvited(int challengeId);
    }

    public interface CAShakeSuccessListener {
        void onFind(String json);
    }

    public interface CAAcceptChallengeWithUIListener {
        void onAccepted(String challenge);
    }

    public interface CAInvitedChallengeWithUIListener {
        void onInvited(String challenge);
    }

    public interface CAReceivePushListener {
        void onReceive(String type, String data);
    }

    public interface CAAcceptMissionListener {
        void onAccepted();
    }

    public interface OnShareListener {
        void onSuccess();

        void onFailed(String msg);

        void onCancel();
    }

    public interface OnImageLoadingListener {
        void onLoadingComplete(boolean ret, String img, String error);
    }

    private static DordeRexSDK instance;

    private final SdkManager manager = SdkManager.getInstance();
    private ActionReceiver receiver;
    private boolean started;

    private CASDKCloseListener closeListener;
    private CALoginStateChangedListener loginStateListener;
    private CACoinChangeListener coinChangeListener;
    private CAInvitedChallengeListener invitedChallengeListener;
    private CAShakeSuccessListener shakeSuccessListener;
    private CAAcceptChallengeWithUIListener acceptChallengeWithUIListener;
    private CAInvitedChallengeWithUIListener invitedChallengeWithUIListener;
    private CAReceivePushListener receivePushListener;
    private CAAcceptMissionListener acceptMissionListener;

    public static DordeRexSDK getInstance() {
        if (instance == null) {
            instance = new DordeRexSDK();
        }
        return instance;
    }

    // ---------------------------------------------------------------- listeners

    public void setCASDKCloseListener(CASDKCloseListener listener) {
        closeListener = listener;
        if (receiver != null) receiver.setCloseListener(listener);
    }

    public void setOnLoginStateChangedListener(CALoginStateChangedListener listener) {
        loginStateListener = listener;
        if (receiver != null) receiver.setLoginStateChangedListener(listener);
    }

    public void setCACoinChangedListener(CACoinChangeListener listener) {
        coinChangeListener = listener;
        if (receiver != null) receiver.setCoinChangeListener(listener);
    }

    public void setCAInvitedChallengeListener(CAInvitedChallengeListener listener) {
        invitedChallengeListener = listener;
        if (receiver != null) receiver.setInvitedChallengeListener(listener);
    }

    public void setCAShakeSuccessListener(CAShakeSuccessListener listener) {
        shakeSuccessListener = listener;
        if (receiver != null) receiver.setShakeSuccessListener(listener);
    }

    public void setCAAcceptChallengeWithUIListener(CAAcceptChallengeWithUIListener listener) {
        acceptChallengeWithUIListener = listener;
        if (receiver != null) receiver.setAcceptChallengeWithUIListener(listener);
    }

    public void setCAInvitedChallengeWithUIListener(CAInvitedChallengeWithUIListener listener) {
        invitedChallengeWithUIListener = listener;
        if (receiver != null) receiver.setInvitedChallengeWithUIListener(listener);
    }

    public void setCAReceivePushListener(CAReceivePushListener listener) {
        receivePushListener = listener;
        if (receiver != null) receiver.setReceivePushListener(listener);
    }

    public void setCAAcceptMissionListener(CAAcceptMissionListener listener) {
        acceptMissionListener = listener;
        if (receiver != null) receiver.setAcceptMissionListener(listener);
    }

    // ---------------------------------------------------------------- lifecycle

    /**
     * Builds the receiver with the listeners set so far.
     */
    public void onCreate() {
        receiver = new ActionReceiver(manager);
        receiver.setCloseListener(closeListener);
        receiver.setLoginStateChangedListener(loginStateListener);
        receiver.setCoinChangeListener(coinChangeListener);
        receiver.setInvitedChallengeListener(invitedChallengeListener);
        receiver.setShakeSuccessListener(shakeSuccessListener);
        receiver.setAcceptChallengeWithUIListener(acceptChallengeWithUIListener);
        receiver.setInvitedChallengeWithUIListener(invitedChallengeWithUIListener);
        receiver.setReceivePushListener(receivePushListener);
        receiver.setAcceptMissionListener(acceptMissionListener);
    }

    /**
     * The SDK gets its activity (SdkLifecycle.onResume): the first time it registers the receiver,
     * starts push, sets up the image loader and restores the stored session or signs in as guest.
     */
    public void attach(Activity activity) {
        manager.setActivity(activity);
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter();
        for (String action : receiver.getActions()) {
            filter.addAction(action);
        }
        manager.getContext().registerReceiver(receiver, filter);
        PushManager.getInstance(manager);
        ImageLoaderUtil.getImageLoader(activity);
        restoreSession();
    }

    private void restoreSession() {
        User stored = manager.loadSession();
        if (stored == null || stored.guest) {
            signInAsGuest();
            return;
        }
        manager.getUser().token = stored.token;
        manager.getUser().uid = stored.uid;
        ApiRequests.getUserInfo(manager, false, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(String error) {
                signInAsGuest();
            }
        });
    }

    void signInAsGuest() {
        manager.setUser(new User());
        ApiRequests.call(manager, false, "user/guest", User.class, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                manager.setUser((User) result);
            }

            @Override
            public void onError(String error) {
                LogUtils.error("guest sign-in failed: " + error);
            }
        }, "deviceId", getDeviceID());
    }

    public void onStart() {
        if (started) {
            PushManager.getInstance(manager).restartPush();
        }
    }

    public void onStop() {
        if (started) {
            manager.getMissionManager().cancelTask();
        }
    }

    /**
     * Releases what start took: the receiver and the image loader; the next activity starts the
     * SDK again.
     */
    public void onDestroy() {
        if (started) {
            started = false;
            manager.getMissionManager().cancelTask();
            manager.getContext().unregisterReceiver(receiver);
            ImageLoaderUtil.getImageLoader(manager.getContext()).destroy();
        }
    }

    /**
     * Leaves the SDK: closes its screens and releases it.
     */
    public void exit() {
        onDestroy();
        manager.setActivity(null);
    }

    public void onSSOActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // ---------------------------------------------------------------- basics

    public String getVersionString() {
        return manager.getConfig().getVersion();
    }

    public void onGameLoaded() {
    }

    public boolean isGuestSession() {
        return manager.getLoginState() == 1;
    }

    public boolean isAccountSession() {
        return manager.getLoginState() == 2;
    }

    /**
     * Made once and kept, so it stays the same on this device.
     */
    public String getDeviceID() {
        String id = manager.getPreferences().getString("device_id", "");
        if (id.length() == 0) {
            id = SdkUtils.generateId(manager.getContext());
            manager.getPreferences().putString("device_id", id);
        }
        return id;
    }

    public String getLangSettings() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The device's offset from UTC in hours.
     */
    public int getTimeZoneSettings() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    public void asyncGetRemoteTime(IConnectListener.DefaultJsonCallback callback) {
        ApiRequests.call(manager, false, "time", null, ApiRequests.json(callback));
    }

    public String getSelfUserProfile() {
        return JsonUtils.toJson(manager.getUser());
    }

    public int getCurCredit() {
        return manager.getUser().credit;
    }
}

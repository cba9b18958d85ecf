/*
 * Gives the game one entry point to the SDK for listeners, lifecycle hooks, sharing, push
 * scheduling, ranks, challenges, credit and the SDK's own screens, and most calls are forwarded to
 * ApiRequests, PushManager or the shared SdkManager. Listeners are kept in fields and also copied
 * into the ActionReceiver, both when they are set after onCreate and when onCreate builds the
 * receiver, so setters and onCreate can run in either order. attach does its one-time start work
 * behind the started flag, which onDestroy clears so the next attach starts everything again.
 * Answers that carry a credit pass through credited, or in asyncSubmitCombatScore set it directly,
 * so the session credit changes before the game's callback runs.
 */
package com.dorderex.sdk.android.code;

import agentd.nano.Agentd;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.dorderex.android.code.RankDialogs;
import com.dorderex.android.common.FileUtils;
import com.dorderex.android.common.JsonUtils;
import com.dorderex.android.common.LogUtils;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.model.User;
import com.dorderex.sdk.android.code.util.ImageLoaderUtil;
import com.dorderex.sdk.android.code.util.SdkUtils;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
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

    /**
     * A share started through share ends in one of these calls: onFailed when no app can take the
     * intent, onSuccess for RESULT_OK, and onCancel for any other result code.
     */
    public interface OnShareListener {
        void onSuccess();

        void onFailed(String msg);

        void onCancel();
    }

    public interface OnImageLoadingListener {
        void onLoadingComplete(boolean ret, String img, String error);
    }

    /**
     * The one shared facade, created on the first getInstance call, so every caller sees the same
     * listeners, receiver and started state.
     */
    private static DordeRexSDK instance;

    /**
     * The same SdkManager serves the facade for its whole life; the activity, user, preferences,
     * config and mission manager read here all come from it.
     */
    private final SdkManager manager = SdkManager.getInstance();
    /**
     * Null until onCreate runs, and attach reads its actions, so onCreate must come before the
     * first attach.
     */
    private ActionReceiver receiver;
    /**
     * True from the first attach until onDestroy; onStart, onStop and onDestroy do nothing while
     * it is false, and attach does its start work only while it is false.
     */
    private boolean started;

    /**
     * Each listener is kept here so that a receiver built later by onCreate can be given it.
     */
    private CASDKCloseListener closeListener;
    private CALoginStateChangedListener loginStateListener;
    private CACoinChangeListener coinChangeListener;
    private CAInvitedChallengeListener invitedChallengeListener;
    private CAShakeSuccessListener shakeSuccessListener;
    private CAAcceptChallengeWithUIListener acceptChallengeWithUIListener;
    private CAInvitedChallengeWithUIListener invitedChallengeWithUIListener;
    private CAReceivePushListener receivePushListener;
    private CAAcceptMissionListener acceptMissionListener;

    /**
     * The first call creates the facade and every later call returns that same object.
     */
    public static DordeRexSDK getInstance() {
        if (instance == null) {
            instance = new DordeRexSDK();
        }
        return instance;
    }

    // ---------------------------------------------------------------- listeners

    public void setCASDKCloseListener(CASDKCloseListener listener) {
        // The field keeps the listener for a receiver built later, and an existing receiver gets
        // it at once, so a listener set after onCreate still takes effect; every setter below
        // follows this pattern.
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
        // Each call builds a fresh receiver and copies in every stored listener, null ones
        // included, so the new receiver matches what the setters have recorded so far.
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
        // The activity is updated on every call, even after start, so later dialogs and launches
        // use the most recent one.
        manager.setActivity(activity);
        // Later calls stop here, so the registration and setup below run once per start and run
        // again only after onDestroy clears started.
        if (started) {
            return;
        }
        started = true;
        // The filter holds every action the receiver reports, so one registration covers every
        // event it can turn into a listener call.
        IntentFilter filter = new IntentFilter();
        for (String action : receiver.getActions()) {
            filter.addAction(action);
        }
        // The receiver is registered on the manager's context, and onDestroy unregisters it from
        // that same context.
        manager.getContext().registerReceiver(receiver, filter);
        // This call creates the push manager and the returned instance is not kept; later code
        // fetches it again through getInstance.
        PushManager.getInstance(manager);
        // The image loader is set up the same way; asyncLoadURIImage and onDestroy fetch it again
        // later.
        ImageLoaderUtil.getImageLoader(activity);
        restoreSession();
    }

    /**
     * A stored account session becomes the current user at once and is then checked with the
     * server. When nothing is stored, or the stored user is a guest, a fresh guest sign-in
     * replaces it.
     */
    private void restoreSession() {
        User stored = manager.loadSession();
        if (stored == null || stored.guest) {
            signInAsGuest();
            return;
        }
        manager.setUser(stored);
        // Success needs no further work here. A failed check replaces the stored account with a
        // new guest session.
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

    /**
     * Asks the server for a guest user tied to this device's ID and makes that user the session.
     * On failure only a log line is written and the current user stays; restoreSession and
     * cleanSession both end here.
     */
    void signInAsGuest() {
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

    /**
     * Push is restarted only once attach has started the SDK.
     */
    public void onStart() {
        if (started) {
            PushManager.getInstance(manager).restartPush();
        }
    }

    /**
     * The mission manager's pending task is cancelled when the game stops.
     */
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
        // started is cleared before the release, so a second onDestroy, or exit after onDestroy,
        // does not unregister the receiver twice.
        if (started) {
            started = false;
            manager.getMissionManager().cancelTask();
            manager.getContext().unregisterReceiver(receiver);
            // The image loader is destroyed here, and the next attach calls getImageLoader again
            // to set it up.
            ImageLoaderUtil.getImageLoader(manager.getContext()).destroy();
        }
    }

    /**
     * Leaves the SDK: closes its screens and releases it.
     */
    public void exit() {
        // The three SDK screens close before the SDK is released, and the activity reference is
        // dropped last so the manager no longer holds it.
        hideMain();
        hideLogin();
        hideLBS();
        onDestroy();
        manager.setActivity(null);
    }

    /**
     * A share's result (the share was started for a result with SHARE_REQUEST).
     */
    public void onSSOActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or results with no share pending, are ignored, so the
        // game can pass all of its activity results here.
        if (requestCode != SHARE_REQUEST || shareListener == null) {
            return;
        }
        // The pending listener is cleared before it is called, so each share reports only once
        // even if another result with this code arrives.
        OnShareListener listener = shareListener;
        shareListener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onSuccess();
        } else {
            listener.onCancel();
        }
    }

    // ---------------------------------------------------------------- sharing, games, ads

    private static final int SHARE_REQUEST = 20001;
    /**
     * Listener of the share in progress; a newer share replaces it, and onSSOActivityResult clears
     * it once the result comes back.
     */
    private OnShareListener shareListener;

    public void shareToSocial(Activity activity, String url, String text, String title, OnShareListener listener) {
        // The public argument order is url, text, title here, while shareToOneSocial takes title,
        // text, url; both build the same text intent.
        share(activity, textIntent(title, text, url), true, listener);
    }

    /**
     * platform is the package name of the app to share with.
     */
    public void shareToOneSocial(Activity activity, String platform, String title, String text, String url, OnShareListener listener) {
        // setPackage limits the intent to that one app, so when the app is not installed
        // resolveActivity in share finds nothing and onFailed fires; no chooser is shown.
        share(activity, textIntent(title, text, url).setPackage(platform), false, listener);
    }

    public void sharePicture(Activity activity, String title, String imagePath, OnShareListener listener) {
        // The image is shared as a content URI from SharedPictureProvider, and the read-grant flag
        // lets the receiving app open it.
        share(activity, new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_STREAM, SharedPictureProvider.uriFor(activity, new File(imagePath)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), true, listener);
    }

    /**
     * Text and URL travel together in EXTRA_TEXT, joined by one space, so text "Beat me" and url
     * "u" give "Beat me u"; the title goes in as the subject.
     */
    private static Intent textIntent(String title, String text, String url) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text + " " + url);
    }

    /**
     * Starts the share for a result, through the chooser or straight to the one app; no app to
     * take it -> onFailed.
     */
    private void share(Activity activity, Intent send, boolean chooser, OnShareListener listener) {
        // resolveActivity checks the plain intent rather than the chooser, so the chooser is
        // opened only when at least one app can take the share.
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            listener.onFailed(activity.getString(R.string.dorderex_sdk_share_no_app));
            return;
        }
        shareListener = listener;
        // The chooser's title is the intent's subject extra, which is the title the public method
        // received.
        activity.startActivityForResult(chooser ? Intent.createChooser(send, send.getStringExtra(Intent.EXTRA_SUBJECT)) : send,
                SHARE_REQUEST);
    }

    /**
     * name is a package name; getPackageInfo throws NameNotFoundException for a package that is
     * not installed, and flag 0 asks for no extra details.
     */
    public boolean isSocialAppInstall(String name) {
        try {
            manager.getContext().getPackageManager().getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The game's store page.
     */
    public String getAppURL() {
        // The URL is built from this app's own package name, so for package com.example.game it
        // ends in "?id=com.example.game".
        return "https://play.google.com/store/apps/details?id=" + manager.getContext().getPackageName();
    }

    public void asyncGetRecommendGameList(int type, IConnectListener.DefaultJsonCallback callback) {
        // ApiRequests.json adapts the game's string callback to the connect listener that the
        // request takes; the other async forwarding methods use it the same way.
        ApiRequests.getGameList(manager, false, type, ApiRequests.json(callback));
    }

    public void showRecommendGame(Activity activity) {
        new RecommendGameWidget(manager).show();
    }

    /**
     * Launches the game if it is installed, else opens its store page.
     */
    public void gotoGame(int id) {
        ApiRequests.getGame(manager, false, id, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                JsonObject game = (JsonObject) result;
                Activity activity = manager.getActivity();
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry, and that null selects the store link from the server answer
                // instead; the manager's current activity starts either intent.
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(game.get("packageName").getAsString());
                activity.startActivity(launch != null ? launch
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(game.get("storeUrl").getAsString())));
            }

            @Override
            public void onError(String error) {
                LogUtils.error("gotoGame " + id + ": " + error);
            }
        });
    }

    public void asyncGetAd(String positionID, IConnectListener.DefaultJsonCallback callback) {
        ApiRequests.getAd(manager, false, positionID, ApiRequests.json(callback));
    }

    public void showAd(Activity activity, String imageURL) {
        new AdWidget(manager, imageURL).show();
    }

    // ---------------------------------------------------------------- basics

    public String getVersionString() {
        return manager.getConfig().getVersion();
    }

    /**
     * The game is ready: a push message kept while it loaded (clicked before the receiver was
     * listening) is delivered now.
     */
    public void onGameLoaded() {
        // An empty kept message means nothing is pending. Otherwise the stored JSON is parsed back
        // into the push message type and handled as a notification.
        String message = PushManager.getInstance(manager).loadMessage();
        if (message.length() > 0) {
            PushManager.getInstance(manager).handleNotification(
                    JsonUtils.getGson().fromJson(message, com.umeng.message.a.a_2.class));
        }
    }

    // ---------------------------------------------------------------- push

    public boolean isDevicePushOpened() {
        return PushManager.getInstance(manager).isPushEnabled();
    }

    public void setDevicePushOnOff(boolean open) {
        PushManager.getInstance(manager).setPushEnabled(open);
    }

    /**
     * A one-time notification; content is its date time "yyyy-MM-dd HH:mm:ss".
     */
    public void delayPush(String key, String title, String content) {
        PushManager.getInstance(manager).scheduleNotification(key, title, content);
    }

    /**
     * By position: a is the day of month, b the weekday (1 Monday), repeat daily, content the
     * time "HH:mm:ss".
     */
    public void repeatedPush(String key, String title, int a, int b, boolean repeat, String content) {
        PushManager.getInstance(manager).scheduleRepeatingNotification(key, title, a, b, repeat, content);
    }

    public void cancelPush(String key) {
        PushManager.getInstance(manager).removeNotification(key);
    }

    public void cleanAllPush() {
        PushManager.getInstance(manager).clearAllNotifications();
    }

    public boolean isGuestSession() {
        // Login state 1 counts as a guest session and 2 as an account session; any other state is
        // neither, so both methods answer false.
        return manager.getLoginState() == 1;
    }

    public boolean isAccountSession() {
        return manager.getLoginState() == 2;
    }

    /**
     * Made once and kept, so it stays the same on this device.
     */
    public String getDeviceID() {
        // An empty stored value means no ID exists yet. The first call generates one and saves it
        // in preferences, and every later call reads the saved value back.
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
        // getOffset includes daylight saving in effect now, and integer division truncates toward
        // zero, so +5:30 (19800000 ms) gives 5 and -3:30 gives -3.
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

    // ---------------------------------------------------------------- ranks

    public boolean isRankOpened() {
        return manager.getConfig().isRankEnabled();
    }

    /**
     * The first page of this season's ranks (JSON: ranks, hasNext, timeToWeekly); it also tells
     * whether last season's reward waits.
     */
    public void asyncGetRankList(final IConnectListener.OnGetRankListConnectListener listener) {
        // Page 0 is the first page of the list.
        ApiRequests.getRankList(manager, false, 0, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                String data = (String) result;
                // The flag is stored on the session user, so hasUnclaimedRankingReward can answer
                // without a request; any value other than "true" parses as false.
                manager.getUser().unclaimedReward = Boolean.parseBoolean(JsonUtils.getJsonValue(data, "unclaimedReward"));
                listener.onSuccess(Boolean.parseBoolean(JsonUtils.getJsonValue(data, "hasNext")), data);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    public void asyncGetRankingReward(int rank, IConnectListener.DefaultJsonCallback callback) {
        ApiRequests.getRankInfo(manager, false, rank, ApiRequests.json(callback));
    }

    /**
     * isBetter: a better rank pays more (its rewards are in the data).
     */
    public void asyncGetRankingBetterReward(int rank, final IConnectListener.OnGetRankingBetterRewardListener listener) {
        ApiRequests.getRankInfo(manager, false, rank, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                // A nonzero nextRank marks that a better rank exists, and the whole reward list is
                // passed on as JSON.
                listener.onSuccess(((Agentd.LCRankRewardList) result).nextRank != 0, JsonUtils.toJson(result));
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    public boolean hasUnclaimedRankingReward() {
        return manager.getUser().unclaimedReward;
    }

    /**
     * Pays last season's reward once; the new credit reaches the game.
     */
    public void drawRankReward(final IConnectListener.DefaultJsonCallback callback) {
        // credited sets the session credit first, then this wrapper clears the unclaimed flag
        // before the game's callback runs, so hasUnclaimedRankingReward answers false from then
        // on.
        ApiRequests.drawRankReward(manager, false, credited(new IConnectListener.DefaultJsonCallback() {
            @Override
            public void onSuccess(String data) {
                manager.getUser().unclaimedReward = false;
                callback.onSuccess(data);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        }));
    }

    public void asyncTakeAwardsAndGetRankingList(IConnectListener.DefaultJsonCallback callback) {
        // The same reward-taking path as showRankingList, but with the flag false and the answer
        // handed to the game as JSON instead of a dialog.
        takeRankRewards(false, ApiRequests.json(callback));
    }

    /**
     * Opens the ranks; last season's results first while their reward waits (it is taken).
     */
    public void showRankingList(Activity activity) {
        takeRankRewards(true, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                RankDialogs.showDefaultRank(manager, (Agentd.LCRewardsAndRankList) result);
            }

            @Override
            public void onError(String error) {
                manager.showError(error);
            }
        });
    }

    /**
     * The ranks with last season's results while their reward is unclaimed; the server pays it,
     * so the user is fetched anew (the new credit reaches the game).
     */
    private void takeRankRewards(boolean show, final IConnectListener.OnConnectListener listener) {
        ApiRequests.takeRankRewards(manager, show, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                // A non-null lastRanks means last season's results came back, and with them the
                // paid reward. The user is fetched again with a null listener, and the caller is
                // answered at once without waiting for that fetch.
                if (((Agentd.LCRewardsAndRankList) result).lastRanks != null) {
                    ApiRequests.getUserInfo(manager, false, null);
                }
                listener.onSuccess(result);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    // ---------------------------------------------------------------- challenges

    /** The accepted challenge whose battle runs, 0 for none; an accept sets it, a submit ends it. */
    int combatState;

    /**
     * Challenges uid with tag as the stake (taken from my credit at once); answers the challenge.
     */
    public void asyncInviteChallenge(int uid, int tag, String gameId, IConnectListener.DefaultJsonCallback callback) {
        ApiRequests.inviteChallenge(manager, false, uid, tag, "", ApiRequests.json(callback));
    }

    public void asyncAcceptChallenge(int challengeId, IConnectListener.DefaultJsonCallback callback) {
        ApiRequests.getChallengeDetail(manager, false, challengeId, ApiRequests.json(callback));
    }

    /**
     * Ends the battle: the score goes to the ranks and decides the challenges I accepted.
     */
    public void asyncSubmitCombatScore(final int score, final IConnectListener.CombatScoreListener listener) {
        // The battle state is cleared and the missions get the score before the request, so both
        // happen even when the submit fails.
        combatState = 0;
        manager.getMissionManager().onBattleEnd(score);
        ApiRequests.submitScore(manager, false, score, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                // The answer's credit becomes the session credit before the listener receives the
                // score and the raw answer.
                manager.setCredit(Integer.parseInt(JsonUtils.getJsonValue((String) result, "credit")));
                listener.onSuccess(score, (String) result);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    public int getCurCombatState() {
        return combatState;
    }

    public void asyncGetChallengeList(IConnectListener.DefaultJsonCallback callback) {
        ApiRequests.getChallengeList(manager, false, ApiRequests.json(callback));
    }

    public void asyncGetChallengeRecord(int challengeId, IConnectListener.DefaultJsonCallback callback) {
        ApiRequests.getChallengeStatus(manager, challengeId, false, ApiRequests.json(callback));
    }

    public void asyncGetRecommendedTargets(IConnectListener.DefaultJsonCallback callback) {
        ApiRequests.getRecommendedTargets(manager, false, ApiRequests.json(callback));
    }

    /**
     * Opens the challenge list with my history.
     */
    public void showChallengeBox(Activity activity) {
        // The result is cast to the list of challenge histories that the default challenge dialog
        // shows; the unchecked-cast warning is suppressed for that cast.
        ApiRequests.getChallengeList(manager, true, new IConnectListener.OnConnectListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object result) {
                RankDialogs.showDefaultChallenge(manager, (List<Agentd.ACChallengeHistory>) result);
            }

            @Override
            public void onError(String error) {
                manager.showError(error);
            }
        });
    }

    public void asyncGetOtherUserProfile(int uid, IConnectListener.DefaultJsonCallback callback) {
        ApiRequests.getOtherUser(manager, false, uid, ApiRequests.json(callback));
    }

    /**
     * The user fresh from the server becomes the session (a changed credit reaches the game).
     */
    public void asyncRefreshUserBrief(IConnectListener.DefaultJsonCallback callback) {
        ApiRequests.getUserInfo(manager, false, ApiRequests.json(callback));
    }

    public void asyncConsumeCredit(int credit, String desc, final IConnectListener.DefaultJsonCallback callback) {
        // Spending goes through credited, so the balance in the answer becomes the session credit
        // before the game hears of it.
        ApiRequests.consumeCredit(manager, false, credit, desc, credited(callback));
    }

    /**
     * Takes the answer's "credit" as the user's (the change reaches the game), then hands it on.
     */
    private IConnectListener.OnConnectListener credited(final IConnectListener.DefaultJsonCallback callback) {
        // Shared by asyncConsumeCredit and drawRankReward; errors pass through unchanged, and only
        // a successful answer touches the credit.
        return new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                manager.setCredit(Integer.parseInt(JsonUtils.getJsonValue((String) result, "credit")));
                callback.onSuccess((String) result);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        };
    }

    public void asyncSetKV(String key, String value, final IConnectListener.OnSetKVListener listener) {
        // The server's answer is dropped; the listener only learns whether the write succeeded.
        ApiRequests.setKV(manager, false, key, value, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                listener.onSuccess();
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    /**
     * A key never set answers "".
     */
    public void asyncGetKV(String key, final IConnectListener.OnGetKVListener listener) {
        ApiRequests.getKV(manager, false, key, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                listener.onSuccess((String) result);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Answers "true" or "false": one free revive per user per day.
     */
    public void asyncIsUsedFreeRevive(IConnectListener.DefaultJsonCallback callback) {
        // One request serves both free-revive methods; the third argument is false here and true
        // in asyncMarkFreeReviveUsed.
        ApiRequests.freeRevive(manager, false, false, ApiRequests.json(callback));
    }

    public void asyncMarkFreeReviveUsed(IConnectListener.DefaultJsonCallback callback) {
        ApiRequests.freeRevive(manager, false, true, ApiRequests.json(callback));
    }

    /**
     * Loads the picture and saves it as a PNG in the writable folder: (true, path, null), or
     * (false, null, error).
     */
    public void asyncLoadURIImage(String url, final OnImageLoadingListener listener) {
        ImageLoaderUtil.getImageLoader(manager.getContext()).loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                // The file name is the URI's hashCode in hex, so the same URL always maps to the
                // same file and a later load overwrites it; a hashCode of 255 gives "ff.png".
                File file = new File(FileUtils.getWritablePath("dordeRexGame"), Integer.toHexString(uri.hashCode()) + ".png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    listener.onLoadingComplete(true, file.getAbsolutePath(), null);
                } catch (IOException e) {
                    // A write failure reaches the listener as the exception text, with no path.
                    listener.onLoadingComplete(false, null, e.toString());
                }
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason reason) {
                // The error text joins the failure type and its cause with a space.
                listener.onLoadingComplete(false, null, reason.getType() + " " + reason.getCause());
            }
        });
    }

    // ---------------------------------------------------------------- players (LBS) and missions

    /**
     * Opens the players screen at tab type (0 players, 1 shake).
     */
    public void showLBS(Activity activity, int type) {
        Intent intent = new Intent(activity, LBSActivity.class);
        // The tab index travels as the "index" extra. The enter animation is looked up by name
        // through the resource helper, and 0 gives the old screen no exit animation.
        intent.putExtra("index", type);
        activity.startActivity(intent);
        activity.overridePendingTransition(manager.getResourceHelper().getAnimId("dorderex_sdk_home_in_anim"), 0);
    }

    public void hideLBS() {
        // The players screen closes through LBSActivity's static close, so no activity reference
        // is needed here.
        LBSActivity.close();
    }

    public void triggerBattleStart() {
        manager.getMissionManager().onBattleStart();
    }

    public void triggerScoreChange(int oldScore, int newScore) {
        manager.getMissionManager().onScoreChange(newScore);
    }

    // ---------------------------------------------------------------- user center and sessions

    private UserCenterWidget userCenter;
    private LoginWidget loginWidget;

    public void showMain(Activity activity) {
        // Any open user center is dismissed first, so userCenter holds at most one widget.
        hideMain();
        userCenter = new UserCenterWidget(manager);
        userCenter.show();
    }

    /**
     * Closes the user center without telling the game (the game asked for it).
     */
    public void hideMain() {
        if (userCenter != null) {
            userCenter.dismiss();
            userCenter = null;
        }
    }

    public void showLogin(Activity activity) {
        // Login and register share one widget slot, and the flag selects the register form.
        showLoginWidget(false);
    }

    public void hideLogin() {
        if (loginWidget != null) {
            loginWidget.dismiss();
            loginWidget = null;
        }
    }

    public void showRegister(Activity activity) {
        showLoginWidget(true);
    }

    public void hideRegister() {
        // Register uses the login widget slot, so hiding either one closes whichever form is open.
        hideLogin();
    }

    private void showLoginWidget(boolean register) {
        // Any open login or register widget is dismissed before the new one replaces it in the
        // slot.
        hideLogin();
        loginWidget = new LoginWidget(manager, register);
        loginWidget.show();
    }

    /**
     * Ends the account session at the server, clears the push user state and falls back to the
     * guest session.
     */
    public void cleanSession() {
        // Only an account session is logged out; a guest or any other state returns at once and
        // keeps its user.
        if (!isAccountSession()) {
            return;
        }
        // Logout runs with no listener, and the push reset and guest sign-in start right after it
        // without waiting for the server.
        ApiRequests.logout(manager, false, null);
        PushManager.getInstance(manager).clearUserState();
        signInAsGuest();
    }
}

/*
 * Hosts the Cocos2d-x game activity and bridges the native game code to the DordeRexSDK singleton,
 * Google Play billing through PurchaseHelper, a PayManager and the Yumi, AdMob and Vungle ad
 * libraries. Native code calls the public CA*, Purchase* and ADS* methods; most of them post work
 * to the UI thread with runOnUiThread, start an asynchronous request, and hand the caller's
 * callbackId, a success flag and a result or error string back through a matching static native
 * method. onCreate must run first, because it sets the static currentActivity, the sdk and
 * payManager fields, the SDK event listeners and billing setup that the bridges use. The lifecycle
 * callbacks forward pause, resume and destroy to the SDK, the ad objects and the billing helper,
 * and then notify native code. Ad objects other than Vungle stay null until their ADS*Init method
 * runs, so their show and hide methods check for null first.
 */
package com.dorderex.SunEra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorderex.SunEra.util.BillingResult;
import com.dorderex.SunEra.util.Inventory;
import com.dorderex.SunEra.util.ProductDetails;
import com.dorderex.SunEra.util.Purchase;
import com.dorderex.SunEra.util.PurchaseHelper;
import com.dorderex.android.common.FileUtils;
import com.dorderex.android.common.JsonUtils;
import com.dorderex.android.pay.PayConfig;
import com.dorderex.android.pay.PayManager;
import com.dorderex.sdk.lifecycle.SdkLifecycle;
import com.dorderex.sdk.android.code.DordeRexSDK;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.tianti.AppLogger;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;
import com.yumi.android.sdk.ads.publish.YumiBanner;
import com.yumi.android.sdk.ads.publish.YumiInterstitial;
import com.yumi.android.sdk.ads.publish.enumbean.AdSize;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiBannerListener;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on Cocos2dxActivity, which provides the game view; this subclass adds the bridge methods,
 * the static native callbacks into game code, and the lifecycle forwarding for every SDK it holds.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Static so that static native callbacks and getIntance can reach the running instance without
     * a reference. It is assigned at the start of onCreate and never reset in this class, so after
     * the activity finishes it keeps pointing at that instance until another onCreate replaces it.
     */
    public static Activity currentActivity = null;
    /**
     * Set once in onCreate from DordeRexSDK.getInstance(). Every CA* bridge and every lifecycle
     * callback dereferences it, so none of them may be called before onCreate has run.
     */
    private DordeRexSDK sdk = null;

    // 外部网络支付
    private PayManager payManager = null;

    // admob相关对象
    private AdView admobBanner = null;
    /**
     * Created by ADSInitAdmobInterstitial, which builds a fresh object on each call and on each
     * scheduled retry; the listener attached there keeps admobInterstitialReady in step with its
     * load and close events.
     */
    private InterstitialAd admobInterstitial = null;
    private RewardedVideoAd rewardedVideo = null;

    // 右乐相关对象
    private YumiBanner yumiBanner = null;
    /**
     * Created by ADSInitYumiInterstitial; onBackPressed, onPause, onResume and onDestroy forward
     * to it only while it is non-null, so they work whether or not that init method ever ran.
     */
    private YumiInterstitial yumiInterstitial = null;

    // 其他
    private String writePath = "";
    /**
     * Chooses between the two sets of dialog and toast strings. It is computed once in onCreate
     * and never updated; a locale change makes the receiver finish the activity instead, so a
     * fresh instance computes it again.
     */
    private boolean isChineseLocale = false;
    /**
     * Google Play billing wrapper, created in onCreate or lazily by PurchaseInit and set to null
     * in onDestroy. PurchaseBuy, PurchaseRestore, PurchaseConsume and PurchaseQueryPrice call
     * isSetupDone on it without a null check, so they rely on it existing.
     */
    private PurchaseHelper purchaseHelper = null;
    /**
     * Lets only the first onResume of this instance post SdkLifecycle.onResume, while the ad and
     * native notifications in onResume run on every resume.
     */
    private boolean hasResumed = false;
    /**
     * The locale-change receiver. It clears this field after unregistering itself, and onDestroy
     * unregisters only a non-null receiver, so the same receiver is never unregistered twice.
     */
    private BroadcastReceiver mReceiver = null;

    /**
     * Counts scheduled AdMob interstitial reloads; it is only incremented and logged, and nothing
     * resets it.
     */
    private int retryCount = 0;

    /**
     * Reused by showMsgToast so that a new message changes the text of the existing toast instead
     * of creating another toast object for each call.
     */
    private Toast toast = null;


    //是否右乐插页加载完毕
    public  boolean yumiInterstitialReady = false;
    //admob插页广告是否已经加载完毕
    public  boolean admobInterstitialReady=false;
    //admob插页是否在倒计时初始化
    public  boolean admobRetryScheduled=false;

    static {
        // Runs when the class is initialised, before any instance exists, so the native library
        // named logger is loaded by the time onCreate runs.
        System.loadLibrary("logger");
    }

    /**
     * MultiDex.install has to run here, before code in secondary dex files is touched; on platform
     * versions with built-in multidex support it does nothing.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cocos2dxActivity sets up its own view and state first; the SDK bridges, billing and
        // receiver below are then registered on top of that.
        super.onCreate(savedInstanceState);

        // Published before anything else, because the listeners, the pay configuration, billing
        // setup and the receiver below, as well as every later bridge call, reach the activity
        // through this static field.
        currentActivity = this;

        // 获取当前语言
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        if (language.contains("")) {
            isChineseLocale = true;
        } else {
            isChineseLocale = false;
        }

        AppLogger.setDebugLog(3, 0);
        // AppLogger is initialised here and later receives start, end and exit notices from
        // onStart, onStop and the exit dialog in exitGame.
        AppLogger.init(this, null, null);

        sdk = DordeRexSDK.getInstance();

        PayConfig payConfig = new PayConfig(currentActivity);
        payConfig.setDebug(false);
        payConfig.setChannel(PayManager.PayChannel.DORDEREX);
        // The pay manager is built once from a config with debug off and a fixed channel;
        // CAPurchaseBuy, CAPurchaseQuery and CAPurchaseBatchQuery all go through this single
        // instance.
        payManager = PayManager.create(payConfig);

        //关闭用户中心的回调
        sdk.setCASDKCloseListener(new DordeRexSDK.CASDKCloseListener() {

            @Override
            public void onClose() {
                CAEventCloseUserCenter();
            }

        });

        //用户登陆状态改变
        sdk.setOnLoginStateChangedListener(new DordeRexSDK.CALoginStateChangedListener() {

            @Override
            public void onChanged(int loginState) {
                CAEventLoginStateChanged(loginState);
            }
        });

        //用户Credit物品变化回调
        sdk.setCACoinChangedListener(new DordeRexSDK.CACoinChangeListener() {

            @Override
            public void onChanged(int coin) {
                CAEventCreditChanged(coin);
            }
        });

        //关闭挑战相关UI的回调
        sdk.setCAInvitedChallengeListener(new DordeRexSDK.CAInvitedChallengeListener() {

            @Override
            public void onInvited(int challengeId) {
                CAEventCloseLBSByChallenge(challengeId);
            }
        });

        //摇一摇回调事件
        sdk.setCAShakeSuccessListener(new DordeRexSDK.CAShakeSuccessListener() {

            @Override
            public void onFind(String json) {
                // Only the sendDownResource field of the shake result JSON is passed on, extracted
                // with JsonUtils.getJsonValue; the other fields of the payload do not reach native
                // code.
                CAEventShakeFindUser(JsonUtils.getJsonValue(json, "sendDownResource"));
            }
        });

        //接受好友邀请的 默认UI调用
        sdk.setCAAcceptChallengeWithUIListener(new DordeRexSDK.CAAcceptChallengeWithUIListener() {

            @Override
            public void onAccepted(String challenge) {
                CAEventDefaultPageAcceptedChallenge(challenge);
            }
        });

        //邀请好友PK默认UI调用
        sdk.setCAInvitedChallengeWithUIListener(new DordeRexSDK.CAInvitedChallengeWithUIListener() {

            @Override
            public void onInvited(String challenge) {
                CAEventDefaultPageInvitedChallenge(challenge);
            }
        });

        // 收到推送的回调
        sdk.setCAReceivePushListener(new DordeRexSDK.CAReceivePushListener() {

            @Override
            public void onReceive(String type, String data) {
                System.out.println("" + type + "" + data);

                // Push types are matched exactly: top forwards no payload, challenge forwards the
                // challengeId field and tag forwards the tag field of the JSON data. Any other
                // type is only logged and never reaches native code, and a null type throws at
                // this equals call.
                if (type.equals("top")) {
                    CAEventReceivePush(type, "");
                } else if (type.equals("challenge")) {
                    String challengeId = JsonUtils.getJsonValue(data, "challengeId");
                    CAEventReceivePush(type, challengeId);
                } else if (type.equals("tag")) {
                    String tag = JsonUtils.getJsonValue(data, "tag");
                    CAEventReceivePush(type, tag);
                } else {
                    System.out.println("");
                }
            }
        });

        // 接受挑战任务
        sdk.setCAAcceptMissionListener(new DordeRexSDK.CAAcceptMissionListener() {

            @Override
            public void onAccepted() {
                CAEventAcceptMission();
            }
        });

        // Called after every listener above is attached, so the SDK starts with all of its event
        // relays in place.
        sdk.onCreate();



        // 创建可读写目录
        CACreateDir("dordeRexGame");

        // Google内购初始化
        purchaseHelper = new PurchaseHelper(this, getString(R.string.google_purchase_key));

        purchaseHelper.enableDebugLogging(true);
        // Setup is asynchronous. The Purchase* methods check isSetupDone and, while it is false,
        // show a not-ready message and call PurchaseInit, which starts setup again.
        purchaseHelper.startSetup(new PurchaseHelper.OnSetupFinishedListener() {

            @Override
            public void onSetupFinished(BillingResult result) {
                // A failed setup is only logged; nothing retries here, so billing stays unready
                // until some Purchase* call triggers PurchaseInit.
                if (!result.isSuccess()) {
                    Log.d("", "Problem setting up In-app Billing: " + result);
                } else {
                    System.out.println("");
                }
            }
        });

        // On a locale change the SDK exits, the receiver unregisters itself and clears mReceiver,
        // and the activity finishes, so the next launch recomputes isChineseLocale from the new
        // language.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("mReceiver  onReceive  intent.getAction(): " + intent.getAction());

                // 语言改变时退出sdk并关闭界面
                if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                    System.out.println("");
                    sdk.exit();
                    // Unregistering from inside onReceive and nulling the field keeps onDestroy
                    // from unregistering this receiver a second time, which the platform rejects
                    // with an IllegalArgumentException.
                    currentActivity.unregisterReceiver(this);
                    mReceiver = null;
                    currentActivity.finish();
                }
            }

        };

        IntentFilter lanFilter = new IntentFilter();
        lanFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registered on the activity rather than the application, so it must be unregistered by
        // onDestroy at the latest.
        currentActivity.registerReceiver(mReceiver, lanFilter);

    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public void onBackPressed() {

        System.out.println("DebugLog:onBackPressed函数");

        // The Yumi interstitial gets the first chance to consume the back key; normal back
        // handling runs only when no interstitial exists or its onBackPressed returns false.
        if (yumiInterstitial == null || !yumiInterstitial.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns the static currentActivity as a plain Object for callers that look the instance up
     * statically; it is null until the first onCreate runs.
     */
    public static Object getIntance() {
        return currentActivity;
    }

    protected void onStart() {
        super.onStart();

        // The SDK and AppLogger receive start and stop in step with the activity becoming visible
        // and hidden.
        sdk.onStart();

        AppLogger.onStart();
    }

    protected void onStop() {
        super.onStop();
        sdk.onStop();

        AppLogger.onEnd();
    }

    protected void onPause() {
        // Vungle is paused unconditionally because its field is set when the activity is
        // constructed; the other ad objects are paused only if they exist, and native code is told
        // last through EventApplicationPause.
        super.onPause();
        //来自视频广告
        vungle.onPause();
        if ( rewardedVideo != null) {
            rewardedVideo.pause();
        }
        //来自右乐广告
        if (yumiBanner!=null)
        {
            yumiBanner.onPause();
        }
        if (yumiInterstitial!=null)
        {
            yumiInterstitial.onPause();
        }

        EventApplicationPause();
    }

    protected void onResume() {
        super.onResume();

        // onResume already runs on the UI thread, so runOnUiThread executes the posted
        // SdkLifecycle.onResume immediately; the flag limits it to the first resume of this
        // instance.
        if (!hasResumed) {
            hasResumed = true;

            currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SdkLifecycle.getInstance().onResume(currentActivity);
                }

            });
        }

        //视频广告
        vungle.onResume();
        if (rewardedVideo != null) {
            rewardedVideo.resume();
        }
        //来自右乐广告
        if (yumiBanner!=null) {
            yumiBanner.onResume();
        }

        if (yumiInterstitial!=null) {
            yumiInterstitial.onResume();
        }

        // Native code is notified after every ad object has resumed, mirroring onPause, where the
        // native pause notice also comes last.
        EventApplicationResume();
    }

    public void onDestroy() {
        // Teardown order is SDK and lifecycle, Vungle listeners, billing, Yumi objects, receiver,
        // and super.onDestroy last, so the activity is still intact while each library cleans up.
        sdk.onDestroy();
        SdkLifecycle.getInstance().onDestroy();

        //视频广告
        vungle.clearEventListeners();
        if (rewardedVideo!= null) {
            rewardedVideo.destroy();
        }

        // 析构函数保证销毁了该信息处理对象
        if (purchaseHelper != null) {
            // dispose is called only once setup has finished; an exception from it is printed and
            // reported with the Play error dialog instead of being rethrown.
            if (purchaseHelper.isSetupDone()) {
                try {
                    purchaseHelper.dispose();
                } catch (PurchaseHelper.PurchaseException ex) {
                    ex.printStackTrace();
                    tipGooglePlayError();
                }
            }
        }
        // Cleared whether or not dispose ran; PurchaseInit is the only path in this class that
        // creates the helper again.
        purchaseHelper = null;

        if (yumiBanner!=null) { yumiBanner.onDestroy();}

        if(yumiInterstitial!=null){ yumiInterstitial.onDestory();
        }
        // Null here when the locale receiver already unregistered itself in onReceive.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();

    }



    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK's single-sign-on flow and the billing purchase flow, started with request code
        // 10001 in PurchaseBuy, both return here; each of them receives every result, whatever its
        // request code.
        sdk.onSSOActivityResult(requestCode, resultCode, data);
        purchaseHelper.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*********************************** DordeRex SDK「基础接口区域」start ***********************************/

    public void CACreateDir(String userFileName) {
        // Stores the writable directory from FileUtils.getWritablePath for the given folder name;
        // CAGetWriteFilePath hands it back with a trailing slash added.
        this.writePath = FileUtils.getWritablePath(userFileName);
    }

    public String CAGetWriteFilePath() {
        // The slash is appended so native code can concatenate a file name directly onto the
        // returned path.
        return writePath + "/";
    }

    public String CAVersionSting() {
        return sdk.getVersionString();
    }

    public void CAOnGameLoaded() {
        sdk.onGameLoaded();
    }

    // CrazyAnt用户中心

    public void CAShowUserCenter() {
        // Posted to the UI thread so the call works from whatever thread native code uses; the
        // method returns before the user center view is shown.
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.showMain(currentActivity);
            }
        });
    }

    public void CAHideUserCenter() {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.hideMain();
            }
        });
    }

    /**
     * Unlike the show and hide methods, these session queries read the SDK directly on the calling
     * thread and return its answer synchronously.
     */
    public boolean CAIsGuestLoggin() {
        return sdk.isGuestSession();
    }

    public boolean CAIsAccountLoggin() {
        return sdk.isAccountSession();
    }

    /**
     * Clears the SDK session synchronously on the caller's thread.
     */
    public void CALogout() {
        sdk.cleanSession();
    }

    public void CAShowLoginLayer() {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.showLogin(currentActivity);
            }
        });
    }

    public void CAHideLoginLayer() {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.hideLogin();
            }
        });
    }

    public void CAShowRegisterLayer() {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.showRegister(currentActivity);
            }
        });
    }

    public void CAHideRegisterLayer() {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.hideRegister();
            }
        });
    }

    public void CAShowRankList() {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.showRankingList(currentActivity);
            }
        });
    }

    public void CAHideRankList() {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    public void CAShowChallengeBox() {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.showChallengeBox(currentActivity);
            }
        });
    }

    public void CAHideChallengeBox() {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    // 获取用户信息
    public String CAGetMyUserDetailInfo() {
        // Returns the SDK's profile string for the signed-in user synchronously.
        return sdk.getSelfUserProfile();
    }

    /**
     * Every CAAsync* bridge follows this shape: callbackId is captured and handed back unchanged
     * with a success flag so native code can match each reply to its request, and on error the
     * string argument carries the error text instead of data.
     */
    public void CAAsyncOtherUserInfo(final int callbackId, final int userId) {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.asyncGetOtherUserProfile(userId, new IConnectListener.DefaultJsonCallback() {

                    @Override
                    public void onError(String error) {
                        CAAsyncOtherUserInfoCallBack(callbackId, false, error);
                    }

                    @Override
                    public void onSuccess(String result) {
                        CAAsyncOtherUserInfoCallBack(callbackId, true, result);
                    }
                });
            }
        });
    }

    public int CAGetCurrentCredit() {
        return sdk.getCurCredit();
    }

    /**
     * credit and desc are passed to the SDK's server call; success or failure comes back through
     * CAAsyncConsumeCreditCallback with the same callbackId.
     */
    public void CAAsyncConsumeCredit(final int callbackId, final int credit, final String desc) {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.asyncConsumeCredit(credit, desc, new IConnectListener.DefaultJsonCallback() {

                    @Override
                    public void onError(String error) {
                        CAAsyncConsumeCreditCallback(callbackId, false, error);
                    }

                    @Override
                    public void onSuccess(String result) {
                        CAAsyncConsumeCreditCallback(callbackId, true, result);
                    }
                });
            }
        });
    }


    /**
     * OnSetKVListener reports success without a payload, so the callback receives a fixed literal
     * in the info position and only the flag carries the outcome.
     */
    public void CAAsyncSetUserKV(final int callbackId, final String key, final String valueStr) {
        System.out.println("设置自定义数据" + key + ":" + valueStr);
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncSetKV(key, valueStr, new IConnectListener.OnSetKVListener() {
                    @Override
                    public void onError(String error) {
                        System.out.println("" + error);
                        CAAsyncSetUserKVCallback(callbackId, false, error);
                    }

                    @Override
                    public void onSuccess() {
                        System.out.println("");
                        CAAsyncSetUserKVCallback(callbackId, true, "");
                    }
                });
            }
        });
    }

    /**
     * On success the fetched value string is forwarded unchanged; on error the error text takes
     * its place and the flag is false.
     */
    public void CAAsyncGetUserKV(final int callbackId, final String key) {
        System.out.println("获取自定义数据" + key);
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncGetKV(key, new IConnectListener.OnGetKVListener() {
                    @Override
                    public void onError(String error) {
                        System.out.println("" + error);
                        CAAsyncGetUserKVCallback(callbackId, false, error);
                    }

                    @Override
                    public void onSuccess(String valueStr) {
                        System.out.println("" + valueStr);
                        CAAsyncGetUserKVCallback(callbackId, true, valueStr);
                    }
                });
            }
        });
    }

    /**
     * 异步查询使用免费复活
     *
     * @param callbacId
     */
    public void CAAsyncIsUsedFreeRevive(final int callbacId) {
        // Queries the free-revive state and returns the SDK's data string, or the error text,
        // through CAAsyncIsUsedFreeReviveCallback.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncIsUsedFreeRevive(new IConnectListener.DefaultJsonCallback() {
                    @Override
                    public void onError(String error) {
                        CAAsyncIsUsedFreeReviveCallback(callbacId, false, error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        CAAsyncIsUsedFreeReviveCallback(callbacId, true, data);
                    }
                });
            }
        });
    }

    /**
     * 异步标记使用了免费复活
     *
     * @param callbacId
     */
    public void CAAsyncMarkFreeReviveUsed(final int callbacId) {
        // Marks the free revive as used on the server; the reply reaches native code through
        // CAAsyncMarkFreeReviveUsedCallback with the same callbackId.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncMarkFreeReviveUsed(new IConnectListener.DefaultJsonCallback() {
                    @Override
                    public void onError(String error) {
                        CAAsyncMarkFreeReviveUsedCallback(callbacId, false, error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        CAAsyncMarkFreeReviveUsedCallback(callbacId, true, data);
                    }
                });
            }
        });
    }


    /**
     * 异步刷用户信息
     *
     * @param callbacId
     */
    public void CAAsyncRefreshUserBrief(final int callbacId) {
        // Refreshes the user's brief profile asynchronously and passes the resulting data or error
        // to CAAsyncRefreshUserBriefCallback.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncRefreshUserBrief(new IConnectListener.DefaultJsonCallback() {
                    @Override
                    public void onError(String error) {
                        CAAsyncRefreshUserBriefCallback(callbacId, false, error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        CAAsyncRefreshUserBriefCallback(callbacId, true, data);
                    }
                });
            }
        });
    }
    /*********************************** DordeRex SDK「基础接口区域」end ***********************************/

    /*********************************** DordeRex SDK「排行榜接口区域」start ***********************************/

    /**
     * 检测排行榜是否已经开启了
     *
     * @return
     */
    public boolean CAIsRankingOpened() {
        // Reads the ranking state synchronously from the SDK on the calling thread.
        return sdk.isRankOpened();
    }


    /**
     * The rank list listener also reports hasNext, forwarded as its own argument; on error hasNext
     * is reported as false together with the error text.
     */
    public void CAAsyncRankList(final int callbackId) {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.asyncGetRankList(new IConnectListener.OnGetRankListConnectListener() {
                    @Override
                    public void onError(String error) {
                        CAAsyncRankListCallback(callbackId, false, false, error);
                    }

                    @Override
                    public void onSuccess(boolean hasNext, String data) {
                        CAAsyncRankListCallback(callbackId, true, hasNext, data);
                    }
                });
            }
        });
    }

    /**
     * 是否有未领取的排行榜奖励
     *
     * @return
     */
    public boolean CAHasUnclaimeRankingReward() {
        // Synchronous check of the SDK for an unclaimed ranking reward.
        return sdk.hasUnclaimedRankingReward();
    }

    // 获得排行榜云端奖励
    public void CAAsyncDrawRankReward(final int callbackId) {
        // Claims the ranking reward through sdk.drawRankReward and returns the award data or error
        // through CAAsyncDrawRankRewardCallback.
        System.out.println("");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.drawRankReward(new IConnectListener.DefaultJsonCallback() {

                    @Override
                    public void onError(String error) {
                        CAAsyncDrawRankRewardCallback(callbackId, false, error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        CAAsyncDrawRankRewardCallback(callbackId, true, data);
                    }
                });
            }
        });
    }

    /**
     * rankingID selects the ranking whose reward is requested; the SDK's data or error string goes
     * back unchanged.
     */
    public void CAAsyncGetRankingAward(final int callbackId, final int rankingID) {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.asyncGetRankingReward(rankingID, new IConnectListener.DefaultJsonCallback() {
                    @Override
                    public void onError(String error) {
                        CAAsyncGetRankingAwardCallback(callbackId, false, error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        CAAsyncGetRankingAwardCallback(callbackId, true, data);
                    }
                });
            }
        });
    }

    /**
     * The better-reward variant adds an isBetter flag to the reply; on error it is reported as
     * false.
     */
    public void CAAsyncGetRankingBetterAward(final int callbackId, final int rankingID) {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.asyncGetRankingBetterReward(rankingID, new IConnectListener.OnGetRankingBetterRewardListener() {
                    @Override
                    public void onError(String error) {
                        CAAsyncGetRankingBetterAwardCallback(callbackId, false, false, error);
                    }

                    @Override
                    public void onSuccess(boolean isBetter, String data) {
                        CAAsyncGetRankingBetterAwardCallback(callbackId, true, isBetter, data);
                    }
                });
            }
        });
    }

    /**
     * One SDK call both takes the awards and fetches the ranking list; its single data string goes
     * back through CAAsyncTakeAwardsAndGetRankingListCallback.
     */
    public void CAAsyncTakeAwardsAndGetRankingList(final int callbackId) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncTakeAwardsAndGetRankingList(new IConnectListener.DefaultJsonCallback() {
                    @Override
                    public void onSuccess(String data) {
                        CAAsyncTakeAwardsAndGetRankingListCallback(callbackId, true, data);
                    }

                    @Override
                    public void onError(String error) {
                        CAAsyncTakeAwardsAndGetRankingListCallback(callbackId, false, error);
                    }
                });
            }
        });
    }

    /*********************************** DordeRex SDK「PK榜接口区域」start ***********************************/
    public void CAAsyncGetChallengeRecordList(final int callbackId) {
        // Fetches the challenge record list and returns the SDK's data or error through
        // CAAsyncGetChallengeRecordListCallback.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncGetChallengeList(new IConnectListener.DefaultJsonCallback() {

                    @Override
                    public void onError(String error) {
                        CAAsyncGetChallengeRecordListCallback(callbackId, false, error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        CAAsyncGetChallengeRecordListCallback(callbackId, true, data);
                    }
                });


            }
        });
    }


    /**
     * The argument order differs from the SDK call: callers pass userId, gameId, tag, while
     * asyncInviteChallenge receives userId, tag, gameId.
     */
    public void CAAsyncIntiveChallenge(final int callbackId, final int userId, final String gameId, final int tag) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncInviteChallenge(userId, tag, gameId, new IConnectListener.DefaultJsonCallback() {
                    @Override
                    public void onError(String error) {
                        CAAsyncIntiveChallengeCallback(callbackId, false, error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        CAAsyncIntiveChallengeCallback(callbackId, true, data);
                    }
                });
            }
        });
    }

    /**
     * Accepts the challenge with the given id; the reply reaches native code through
     * CAAsyncAcceptChallengeCallback.
     */
    public void CAAsyncAcceptChallenge(final int callbackId, final int challengeId) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncAcceptChallenge(challengeId, new IConnectListener.DefaultJsonCallback() {
                    @Override
                    public void onError(String error) {
                        CAAsyncAcceptChallengeCallback(callbackId, false, error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        CAAsyncAcceptChallengeCallback(callbackId, true, data);
                    }
                });
            }
        });
    }

    /**
     * On success the score echoed by the SDK listener, not the submitted value, is forwarded along
     * with data as the message; on error the score argument is 0.
     */
    public void CAAsyncSubmitScore(final int callbackId, final int combatScore) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncSubmitCombatScore(combatScore, new IConnectListener.CombatScoreListener() {
                    @Override
                    public void onError(String error) {
                        CAAsyncSubmitScoreCallback(callbackId, false, error, 0);
                    }

                    @Override
                    public void onSuccess(int combatScore, String data) {
                        CAAsyncSubmitScoreCallback(callbackId, true, data, combatScore);
                    }
                });
            }
        });
    }

    /**
     * Returns the SDK's current combat state as an int, synchronously on the calling thread.
     */
    public int CAGetUserBattleStatus() {
        return sdk.getCurCombatState();
    }

    /**
     * Fetches one challenge record by id and passes the data or error to
     * CAAsyncGetChallengeRecordCallback.
     */
    public void CAAsyncGetChallengeRecord(final int callbackId,final int challengeId) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncGetChallengeRecord(challengeId , new IConnectListener.DefaultJsonCallback() {
                    @Override
                    public void onError(String error) {
                        CAAsyncGetChallengeRecordCallback(callbackId, false, error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        CAAsyncGetChallengeRecordCallback(callbackId, true, data);
                    }
                });
            }
        });
    }

    /**
     * 异步获取推荐对战的玩家列表
     * @param callbackId
     */
    public void CAAsyncGetRecommendedTargets(final int callbackId) {
        // Requests recommended opponents and forwards the SDK's data or error through
        // CAAsyncGetRecommendedTargetsCallback.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncGetRecommendedTargets(new IConnectListener.DefaultJsonCallback() {
                    @Override
                    public void onError(String error) {
                        CAAsyncGetRecommendedTargetsCallback(callbackId, false, error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        CAAsyncGetRecommendedTargetsCallback(callbackId, true, data);
                    }
                });
            }
        });
    }




    /*********************************** DordeRex SDK「LBS相关接口」start ***********************************/

    public void CAShowLBSLayer(final int lbsType) {
        // lbsType is passed to sdk.showLBS unchanged, and the view is shown on the UI thread.
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.showLBS(currentActivity, lbsType);
            }
        });
    }

    public void CAHideLBSLayer() {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.hideLBS();
            }
        });
    }

    /*********************************** DordeRex SDK「社交分享接口」start ***********************************/
    /**
     * 分享接口
     *
     * @param callbackId  回调ID
     * @param title       弹出窗口标题
     * @param text        分享文字
     * @param contentUrl  分享的网络图片或者网址
     */
    public void CAShareToSocial(final int callbackId, final String title, final String text, final String contentUrl) {
        // Success, failure and cancel collapse into one boolean: only onSuccess reports true, and
        // the failure message is only logged. shareToSocial receives url, text, title, the reverse
        // of this method's parameter order.
        System.out.println("" + title + "" + text + "" + contentUrl);
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.shareToSocial(currentActivity, contentUrl, text, title, new DordeRexSDK.OnShareListener() {

                    @Override
                    public void onSuccess() {
                        System.out.println("分享成功了啊");
                        CAShareToSocialResult(callbackId, true);
                    }

                    @Override
                    public void onFailed(String msg) {
                        System.out.println("分享错误了啊：" + msg);
                        CAShareToSocialResult(callbackId, false);
                    }

                    @Override
                    public void onCancel() {
                        System.out.println("分享取消了啊");
                        CAShareToSocialResult(callbackId, false);
                    }
                });


            }

        });
    }


    /**
     * 调起某一个平台进行分享
     *
     * @param callbackId
     * @param sharePlatform
     * @param title
     * @param text
     * @param contentUrl
     */
    public void CAShareToOneSocial(final int callbackId, final String sharePlatform, final String title, final String text, final String contentUrl) {
        // sharePlatform names the target app, the same kind of name CAIsSocialAppInstall takes;
        // here title, text and contentUrl reach the SDK in the method's own order.
        System.out.println("" + sharePlatform + "" + contentUrl + "" + text + "" + title);

        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.shareToOneSocial(currentActivity, sharePlatform, title, text, contentUrl, new DordeRexSDK.OnShareListener() {

                    @Override
                    public void onSuccess() {
                        System.out.println("分享成功了啊");
                        CAShareToOneSocialCallback(callbackId, true);
                    }

                    @Override
                    public void onFailed(String msg) {
                        System.out.println("分享错误了啊：" + msg);
                        CAShareToOneSocialCallback(callbackId, false);
                    }

                    @Override
                    public void onCancel() {
                        System.out.println("分享取消了啊");
                        CAShareToOneSocialCallback(callbackId, false);
                    }
                });
            }
        });
    }




    /**
     * Shares the image file at imagePath; as with the other share bridges, cancel and failure both
     * report false.
     */
    public void CASharePicture(final int callbackId, final String title, final String imagePath) {
        System.out.println("" + title + "" + imagePath);
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.sharePicture(currentActivity, title, imagePath, new DordeRexSDK.OnShareListener() {

                    @Override
                    public void onSuccess() {
                        System.out.println("分享成功了啊");
                        CASharePictureCallback(callbackId, true);
                    }

                    @Override
                    public void onFailed(String msg) {
                        System.out.println("分享错误了啊：" + msg);
                        CASharePictureCallback(callbackId, false);
                    }

                    @Override
                    public void onCancel() {
                        System.out.println("分享取消了啊");
                        CASharePictureCallback(callbackId, false);
                    }
                });
            }
        });
    }

    public boolean CAIsSocialAppInstall(String channalName) {
        // Synchronous check, on the calling thread, whether the named social app is installed.
        return sdk.isSocialAppInstall(channalName);
    }

    /**
     * 获取游戏的下载地址
     * @return
     */
    public String CAGetAppURL()
    {
        // Returns the SDK's download address for the game synchronously.
        return sdk.getAppURL();
    }



    /*********************************** DordeRex SDK「推送相关的接口」start ***********************************/
    public boolean CAIsDevicePushOpened() {
        System.out.println("查询是否开启推送");
        // Reads the push setting synchronously from the SDK on the calling thread.
        return sdk.isDevicePushOpened();
    }

    /**
     * 打开推送的开关
     * @param isOpen
     */
    public void CASetDevicePushOnOff(boolean isOpen) {
        System.out.println("设置推送开关");
        // Passes the on/off choice to the SDK on the calling thread.
        sdk.setDevicePushOnOff(isOpen);
    }

    /**
     * 清除所有本地推送
     */
    public void CACleanAllPush() {
        System.out.println("清除所有本地推送");
        // Asks the SDK to clear every scheduled local push.
        sdk.cleanAllPush();
    }

    public void CADelayPush(String key, String title, String content) {
        System.out.println("");
        // Schedules a push through the SDK under key; CACancelPush takes the same key string.
        sdk.delayPush(key, title, content);
    }


    public void CARepeatedPush(String key, String title, int delaySecond, int intervalSecond, boolean repeat, String content) {
        System.out.println("");
        // All arguments are passed through unchanged in the same order to sdk.repeatedPush.
        sdk.repeatedPush(key, title, delaySecond, intervalSecond, repeat, content);
    }


    public void CACancelPush(String key) {
        System.out.println("");
        // Cancels through the SDK the push scheduled under key.
        sdk.cancelPush(key);
    }


    /*********************************** DordeRex SDK「游戏推荐接口」start ***********************************/

    /**
     * 异步获取推荐游戏列表
     * @param callbackId
     * @param type  推荐游戏的类型
     */
    public void CAAsyncGetRecommendGameList(final int callbackId, final int type) {
        // type is passed to the SDK unchanged; the resulting list or error goes back through
        // CAAsyncGetRecommendGameListCallback.
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.asyncGetRecommendGameList(type, new IConnectListener.DefaultJsonCallback() {

                    @Override
                    public void onError(String error) {
                        CAAsyncGetRecommendGameListCallback(callbackId, false, error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        CAAsyncGetRecommendGameListCallback(callbackId, true, data);
                    }
                });
            }
        });
    }

    public void CAShowRecommendGame() {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows the SDK's recommended-game view for the current activity.
                sdk.showRecommendGame(currentActivity);
            }
        });
    }


    /***********************************「DordeRex SDK新广告投放系统」***********************************/
    public void  CAAsyncGetAD(final int callbackId,final String positionID){
        // Requests the ad for positionID from the SDK and returns its data or error through
        // CAAsyncGetADCallback.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.asyncGetAd(positionID,  new IConnectListener.DefaultJsonCallback() {
                    @Override
                    public void onSuccess(String data) {
                        CAAsyncGetADCallback(callbackId,true,data);
                    }

                    @Override
                    public void onError(String error) {
                        CAAsyncGetADCallback(callbackId,false,error);
                    }
                });
            }
        });
    }

    /**
     * imageURL is passed straight to sdk.showAd on the UI thread.
     */
    public void CAShowAD(final String imageURL)
    {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.showAd(currentActivity,imageURL);
            }
        });
    }

    /**
     * 游戏战斗开始时调用
     */
    public void CATriggerBattleStart()
    {
        // Called synchronously on the caller's thread to tell the SDK a battle started.
        sdk.triggerBattleStart();
    }

    /**
     * 游戏得分发生改变是调用
     */
    public void CATriggerScoreChange(int oldScore, int newScore) {
        // Both the old and the new score reach the SDK, so the change itself is computed on the
        // SDK side.
        sdk.triggerScoreChange(oldScore, newScore);
    }

    /**
     * 获取设备号
     * @return
     */
    public String CAGetDeviceID()
    {
        // Returns the SDK's device identifier synchronously.
        return  sdk.getDeviceID();
    }


    /**
     * 获取用户使用的语言类型
     * @return
     */
    public String CAGetLanguage()
    {
        // Returns the SDK's language setting, not the locale used for isChineseLocale.
        return sdk.getLangSettings();
    }


    /**
     * 异步获取服务器当前时间
     * @param callbackId
     */
    public void CAAsyncGetRemoteTime(final int callbackId)
    {
        // Asks the SDK for the server time and forwards its data or error through
        // CAAsyncGetRemoteTimeCallback.
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.asyncGetRemoteTime(new IConnectListener.DefaultJsonCallback() {

                    @Override
                    public void onSuccess(String data) {
                        CAAsyncGetRemoteTimeCallback(callbackId,true,data);
                    }

                    @Override
                    public void onError(String error) {
                        CAAsyncGetRemoteTimeCallback(callbackId,false,error);
                    }
                });
            }
        });
    }


    public int CAGetTimeZone() {
        // Returns the SDK's time zone setting as an int, synchronously.
        return sdk.getTimeZoneSettings();
    }


    // 图片相关接口区域
    public void CAAsyncLoadURLImage(final int callbackId, final String url) {
        // The image listener supplies its own success flag, image path and error string; all three
        // are forwarded as they are, so both strings reach native code in every case.
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sdk.asyncLoadURIImage(url, new DordeRexSDK.OnImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(boolean ret, String img, String error) {
                        CAAsyncLoadURLImageCallback(callbackId, ret, img, error);
                    }
                });
            }
        });
    }

    /*********************************** DordeRex SDK「回调函数区域」start ***********************************/

    public static native void CAEventCloseUserCenter();

    /**
     * The CAEvent* methods are implemented in native code and are called directly from the
     * listeners registered in onCreate, on whichever thread the SDK invokes those listeners.
     */
    public static native void CAEventLoginStateChanged(int nState);

    public static native void CAEventCreditChanged(int nAmount);

    public static native void CAEventCloseLBSByChallenge(int nId);

    public static native void CAEventShakeFindUser(String fileurl);

    public static native void CAEventDefaultPageAcceptedChallenge(String challenge);

    public static native void CAEventDefaultPageInvitedChallenge(String challenge);

    public static native void CAEventReceivePush(String type, String data);

    // 获取他人信息
    public static native void CAAsyncOtherUserInfoCallBack(int callbackId, boolean ret, String info);

    // 消费金币回调函数
    public static native void CAAsyncConsumeCreditCallback(int callbackId, boolean ret, String strInfo);

    // 设置kv回调
    public static native void CAAsyncSetUserKVCallback(int callbackId, boolean ret, String strInfo);

    // 获取kv回调
    public static native void CAAsyncGetUserKVCallback(int callbackId, boolean ret, String strInfo);

    /**
     * 异步查询使用免费复活的回调
     * @param callbackId
     */
    public static native void CAAsyncIsUsedFreeReviveCallback(int callbackId, boolean ret, String strInfo);

    /**
     * 异步标记使用了免费复活回调函数
     * @param callbackId
     */
    public static native void CAAsyncMarkFreeReviveUsedCallback(int callbackId, boolean ret, String strInfo);

    /**
     * 异步刷新用户信息的回调函数
     * @param callbackId
     */
    public static native void CAAsyncRefreshUserBriefCallback(int callbackId, boolean ret, String strInfo);



    /*********************************** DordeRex SDK「排行榜接口区域」start ***********************************/

    public static native void CAAsyncRankListCallback(int callbackId, boolean ret, boolean hasNext, String strInfo);


    /**
     * 领取排行榜奖励回调函数
     *
     * @param strAward
     */
    public static native void CAAsyncDrawRankRewardCallback(int callbackId, boolean ret, String strAward);


    /**
     * Receives the reply of CAAsyncGetRankingAward with the callbackId passed in by the caller.
     */
    public static native void CAAsyncGetRankingAwardCallback(int callbackId, boolean ret, String data);

    /**
     * Adds isBetter to the usual callback shape; it is false whenever ret is false.
     */
    public static native void CAAsyncGetRankingBetterAwardCallback(int callbackId, boolean ret, boolean isBetter, String data);

    public static native void CAAsyncTakeAwardsAndGetRankingListCallback(int callbackId, boolean ret, String data);

    /*********************************** DordeRex SDK「PK相关接口区域」start ***********************************/
    public static native void CAAsyncGetChallengeRecordListCallback(int callbackId, boolean ret, String info);

    /**
     * Called with no arguments from the accept-mission listener registered in onCreate.
     */
    public static native void CAEventAcceptMission();

    public static native void CAAsyncIntiveChallengeCallback(int callbackId, boolean ret, String info);

    public static native void CAAsyncAcceptChallengeCallback(int callbackId, boolean ret, String info);

    /**
     * score is the value echoed by the SDK on success and 0 on error.
     */
    public static native void CAAsyncSubmitScoreCallback(int callbackId, boolean ret, String message, int score);

    public static native void CAAsyncGetChallengeRecordCallback(int callbackId, boolean ret, String info);

    /**
     * 异步获取推荐对战的玩家列表 的回调函数
     * @param callbackId
     */
    public static native void CAAsyncGetRecommendedTargetsCallback(int callbackId, boolean ret, String info);


    /**
     * SDK新广告投放系统 异步请求某个位置的广告回调
     * @param callbackId
     */
    public static native void CAAsyncGetADCallback(int callbackId,boolean ret,String strInfo);

    /**
     *获取服务器当前的时间
     * @param callbackId
     */
    public static native void  CAAsyncGetRemoteTimeCallback(int callbackId, boolean ret, String strInfo);



    /*********************************** DordeRex SDK「基础接口区域」end ***********************************/

    public static native void CAShareToSocialResult(int callbackId, boolean ret);


    public static native void CAShareToOneSocialCallback(int callbackId, boolean ret);


    public static native void CASharePictureCallback(int callbackId, boolean ret);

    public static native void CAAsyncGetRecommendGameListCallback(int callbackId, boolean ret, String strInfo);

    /**
     * Single channel for every ad event: each ad listener passes one event name such as
     * ADS_BannerOnLoaded or ADS_VideoOnFinished. Yumi and AdMob send the same names, so native
     * code cannot tell the two networks apart from these events.
     */
    public static native void ADSEventBack(String result);

    // 活动开始
    public static native void EventApplicationResume();

    // 活动暂停
    public static native void EventApplicationPause();

    /*********************************** DordeRex SDK「异步加载图片」 ***************************************/
    public static native void CAAsyncLoadURLImageCallback(int callbackId, boolean ret, String imgFullPath, String error);


    /********************************** Google 内购接口 *****************************************/

    public static native void PurchaseResult(boolean success, boolean restore, String key);

    /**
     * Receives the price JSON built in PurchaseQueryPrice, or a fixed literal when the query
     * fails, the input JSON is malformed or another billing operation is running.
     */
    public static native void PurchaseQueryCallback(String json);

    public void PurchaseInit() {
        // Recreates the helper only when onDestroy cleared it, then always starts setup again;
        // each Purchase* method calls this whenever setup is not done.
        if (purchaseHelper == null) {
            purchaseHelper = new PurchaseHelper(this, getString(R.string.google_purchase_key));
        }

        purchaseHelper.startSetup(new PurchaseHelper.OnSetupFinishedListener() {

            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    Log.d("TinyColoroad", "Problem setting up In-app Billing: " + result);
                } else {
                    System.out.println("");
                }
            }
        });
    }

    public void PurchaseBuy(final String key) {
        // This three-way gate is shared by the Purchase* methods: no setup shows a message and
        // restarts setup, a running operation shows a busy message, and only otherwise does the
        // action start. The first two cases send no callback to native code.
        if (!purchaseHelper.isSetupDone()) {
            tipGoogleServerNotReady();
            PurchaseInit();
        } else if (purchaseHelper.isAsyncInProgress()) {
            tipGooglePlayIsBusy();
        } else {
            System.out.println("启动购买流程");
            try {
                // Request code 10001 marks this flow; its result arrives through onActivityResult,
                // which forwards it to handleActivityResult.
                purchaseHelper.launchPurchaseFlow(this, key, 10001, new PurchaseHelper.OnPurchaseFinishedListener() {

                    @Override
                    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                        System.out.println("购买流程完成");
                        // On success, SKUs listed in R.array.Consume are consumed first and
                        // reported by PurchaseConsume's listener so they can be bought again;
                        // every other SKU is reported at once with restore false under the key the
                        // caller passed.
                        if (result.isSuccess()) {
                            System.out.println("");

                            // 确认发货
                            if (QueryGoodsConsumable(purchase.getSku())) {
                                // 消耗性货品要特殊处理才能再次购买
                                PurchaseConsume(purchase, false);

                            } else {
                                // 其他货品直接通知成功
                                PurchaseResult(true, false, key);
                            }
                        } else {
                            // A failed purchase only shows a dialog with the billing result
                            // appended in brackets; PurchaseResult is not called, so native code
                            // gets no failure notice.
                            System.out.println("" + result);
                            String message;

                            if (isChineseLocale) {
                                message = "";
                            } else {
                                message = "Transaction is failed!";
                            }
                            message += "\n[" + result + "]";

                            String title;

                            if (isChineseLocale) {
                                title = "";
                            } else {
                                title = "";
                            }

                            showMessage(title, message);
                        }
                    }
                });
            } catch (PurchaseHelper.PurchaseException ex) {
                ex.printStackTrace();
                tipGooglePlayError();
            }
        }
    }

    // 恢复购买
    public void PurchaseRestore() {
        if (!purchaseHelper.isSetupDone()) {
            tipGoogleServerNotReady();
            PurchaseInit();
        } else if (purchaseHelper.isAsyncInProgress()) {
            tipGooglePlayIsBusy();
        } else {

            // The consumable, permanent and subscription SKU lists come from resource arrays; all
            // of them are queried together, then handled separately by type.
            String[] Consume = getResources().getStringArray(R.array.Consume);

            final List<String> consumes = new ArrayList<String>();

            for (int i = 0; i < Consume.length; ++i)
                consumes.add(Consume[i]);

            String[] Permanent = getResources().getStringArray(R.array.Permanent);

            final List<String> permanents = new ArrayList<String>();

            for (int i = 0; i < Permanent.length; ++i)
                permanents.add(Permanent[i]);

            String[] Subscribe = getResources().getStringArray(R.array.Subscribe);

            final List<String> subscribes = new ArrayList<String>();

            for (int i = 0; i < Subscribe.length; ++i)
                subscribes.add(Subscribe[i]);

            final List<String> allGoods = new ArrayList<String>();
            allGoods.addAll(consumes);
            allGoods.addAll(permanents);
            allGoods.addAll(subscribes);

            currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // The false flag here, against true in PurchaseQueryPrice where product
                        // details are read, matches that only ownership is checked.
                        purchaseHelper.queryInventoryAsync(false, allGoods, null, new PurchaseHelper.OnInventoryListener() {

                            @Override
                            public void onQueryInventoryFinished(BillingResult result,
                                                                 Inventory inventory) {
                                // A failed query, like a null inventory, returns after logging
                                // only, so native code receives no callback for either case.
                                if (result.isFailure()) {
                                    System.out.println("查询请求失败了咯");
                                    return;
                                }

                                System.out.println("查询请求成功");

                                if (inventory == null) {
                                    System.out.println("查询成功，然而并没有什么商品咯");
                                    return;
                                }

                                // Permanent and subscription SKUs still owned are reported with
                                // restore true and nothing is consumed, so the same SKU is
                                // reported again on every restore.
                                for (int i = 0; i < permanents.size(); ++i) {

                                    if (inventory.hasPurchase(permanents.get(i))) {
                                        // 发现已经购买了的货物
                                        System.out.println("" + permanents.get(i));
                                        PurchaseResult(true, true, permanents.get(i));
                                    }
                                }

                                for (int i = 0; i < subscribes.size(); ++i) {

                                    if (inventory.hasPurchase(subscribes.get(i))) {
                                        // 发现已经购买了的货物
                                        System.out.println("" + subscribes.get(i));
                                        PurchaseResult(true, true, subscribes.get(i));
                                    }
                                }

                                // 自动发货，消耗型货物
                                for (int i = 0; i < consumes.size(); ++i) {

                                    // A consumable still owned is a purchase that was never
                                    // consumed; it is consumed now and reported with restore true
                                    // from the consume listener.
                                    if (inventory.hasPurchase(consumes.get(i))) {
                                        // 发现已经购买了的货物
                                        System.out.println("" + consumes.get(i));
                                        PurchaseConsume(inventory.getPurchase(consumes.get(i)), true);
                                    }
                                }
                            }

                        });
                    } catch (PurchaseHelper.PurchaseException ex) {
                        ex.printStackTrace();
                        tipGooglePlayError();
                    }
                }

            });
        }
    }

    // 消耗性货物确认发货
    public void PurchaseConsume(final Purchase purchase, final boolean restore) {
        // restore is carried through to PurchaseResult so native code can tell a fresh purchase
        // from a restored one; the SKU reported comes from the consumed purchase object.
        if (!purchaseHelper.isSetupDone()) {
            tipGoogleServerNotReady();
            PurchaseInit();
        } else if (purchaseHelper.isAsyncInProgress()) {
            tipGooglePlayIsBusy();
        } else {
            currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {

                        purchaseHelper.consumeAsync(purchase, new PurchaseHelper.OnConsumeFinishedListener() {

                            @Override
                            public void onConsumeFinished(Purchase purchase,
                                                          BillingResult result) {

                                // Both outcomes call PurchaseResult, so unlike a failed purchase
                                // flow a failed consume does reach native code, with success
                                // false.
                                if (result.isSuccess()) {
                                    System.out.println("" + purchase.getSku() + "");
                                    PurchaseResult(true, restore, purchase.getSku());
                                } else {
                                    System.out.println("" + purchase.getSku() + "失败了，卧槽");
                                    PurchaseResult(false, restore, purchase.getSku());
                                }
                            }

                        });
                    } catch (PurchaseHelper.PurchaseException ex) {
                        ex.printStackTrace();
                        tipGooglePlayError();
                    }
                }

            });
        }
    }

    // 查询某个商品ID是否消耗品
    // true为 消耗品
    // flase为非消耗品
    public boolean QueryGoodsConsumable(String key) {
        // Linear scan of R.array.Consume with an exact, case-sensitive match. Example: with the
        // array a, b, key b returns true on the second comparison and key c returns false; a null
        // key throws NullPointerException.
        String[] Consume = getResources().getStringArray(R.array.Consume);
        System.out.println("" + Consume.length);
        boolean found = false;

        for (int i = 0; i < Consume.length; ++i) {

            if (key.equals(Consume[i])) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * products must be a JSON object with an Items array of SKU strings, for example
     * {"Items":["s1","s2"]}; malformed input ends in PurchaseQueryCallback with the failure
     * literal.
     */
    public void PurchaseQueryPrice(final String products) {
        if (!purchaseHelper.isSetupDone()) {
            tipGoogleServerNotReady();
            PurchaseInit();
            return;
        } else if (purchaseHelper.isAsyncInProgress()) {
            tipGooglePlayIsBusy();
            return;
        }

        try {
            System.out.println("" + products);

            final List<String> skus = new ArrayList<String>();
            final JSONObject items = new JSONObject(products);
            final JSONArray objArray = items.getJSONArray("Items");

            for (int i = 0; i < objArray.length(); ++i)
                skus.add(objArray.getString(i));

            currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Checked again on the UI thread because another billing call may have started
                    // between the gate above and the moment this posted run executes.
                    if (purchaseHelper.isAsyncInProgress()) {
                        System.out.println("查询请求正在进行");
                        PurchaseQueryCallback("");
                        return;
                    }

                    try {
                        // The true flag requests product details so that prices can be read from
                        // the returned inventory.
                        purchaseHelper.queryInventoryAsync(true, skus, null, new PurchaseHelper.OnInventoryListener() {

                            @Override
                            public void onQueryInventoryFinished(BillingResult result,
                                                                 Inventory inventory) {
                                if (result.isSuccess()) {
                                    JSONObject infos = new JSONObject();
                                    JSONArray Items = new JSONArray();

                                    try {
                                        infos.put("ProductInfo", Items);

                                        // Iterates the caller's objArray, so the output keeps the
                                        // request order; SKUs without details are skipped rather
                                        // than reported as missing.
                                        for (int i = 0; i < objArray.length(); ++i) {

                                            if (inventory.hasDetails(objArray.getString(i))) {
                                                ProductDetails skuDetails = inventory.getSkuDetails(objArray.getString(i));
                                                JSONObject oneItem = new JSONObject();
                                                oneItem.put("", skuDetails.getSku());
                                                // Price is micros divided by 1,000,000, so 990000
                                                // micros becomes 0.99; PriceString carries the
                                                // store's already formatted text.
                                                oneItem.put("Price", skuDetails.getPriceMicros() / 1000000.0);
                                                oneItem.put("PriceString", skuDetails.getPriceString());
                                                Items.put(oneItem);
                                            }
                                        }

                                        System.out.println("" + infos.toString());
                                        PurchaseQueryCallback(infos.toString());

                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                        System.out.println("");
                                        PurchaseQueryCallback("");
                                    }
                                }

                                else {
                                    // A failed query logs the request string and sends the failure
                                    // literal so the caller is not left waiting.
                                    System.out.println("" + products);
                                    PurchaseQueryCallback("");
                                }
                            }

                        });
                    } catch (PurchaseHelper.PurchaseException ex) {
                        // An exception when starting the query shows the error dialog but sends no
                        // PurchaseQueryCallback.
                        ex.printStackTrace();
                        tipGooglePlayError();
                    }
                }

            });
        } catch (JSONException ex) {
            ex.printStackTrace();
            System.out.println("");
            PurchaseQueryCallback("");
        }
    }


    /*********************************** 外部网络支付接口 start *****************************************/

    public static native void CAPurchaseBuyCallback(int callbackId, boolean ret, String message);

    public static native void CAPurchaseQueryCallback(int callbackId, boolean ret, String message);

    public static native void CAPurchaseBatchQueryCallback(int callbackId, boolean ret, String message);

    // 外部网络支付
    public void CAPurchaseBuy(final int callbackId, final String productId) {
        // Delegates to payManager on the UI thread; its result flag and message return unchanged
        // with the caller's callbackId.
        System.out.println("" + productId);

        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                payManager.pay(currentActivity, productId, new PayManager.PayListener() {

                    @Override
                    public void onPayResult(boolean result, String message) {
                        CAPurchaseBuyCallback(callbackId, result, message);
                    }
                });
            }
        });
    }

    // 外部网络支付货物查询
    public void CAPurchaseQuery(final int callbackId, final String productId) {
        System.out.println("" + productId);

        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // payManager.query takes the listener first and productId second, the reverse of
                // this method's order.
                payManager.query(new PayManager.PayListener() {

                    @Override
                    public void onPayResult(boolean result, String message) {
                        CAPurchaseQueryCallback(callbackId, result, message);
                    }
                }, productId);
            }
        });
    }

    // 外部网络支付货物批量查询
    public void CAPurchaseBatchQuery(final int callbackId, final String productIds) {
        System.out.println("" + productIds);

        // Uses the same Items JSON format as PurchaseQueryPrice. Parsing happens on the caller's
        // thread, so a parse error calls back synchronously with false, while a valid list is
        // queried on the UI thread.
        try {
            List<String> items = new ArrayList<>();
            JSONArray list = new JSONObject(productIds).getJSONArray("Items");

            for (int i = 0; i < list.length(); ++i) {
                items.add(list.getString(i));
            }

            // Converted to an array because batchQuery takes a String array after its listener.
            final String[] productList = items.toArray(new String[items.size()]);

            currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    payManager.batchQuery(new PayManager.PayListener() {

                        @Override
                        public void onPayResult(boolean result, String message) {
                            CAPurchaseBatchQueryCallback(callbackId, result, message);
                        }
                    }, productList);
                }
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
            System.out.println("");
            CAPurchaseBatchQueryCallback(callbackId, false, "");
        }
    }

    /*********************************** 外部网络支付接口 end *****************************************/

    // 退出游戏的最原始函数
    public void exitGame() {
        // Asks for confirmation in a dialog; the positive button logs the exit with AppLogger,
        // finishes the activity and ends the process with System.exit(0) right away, so onDestroy
        // may not get to run. The negative button only closes the dialog.
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {


                String appName = getString(R.string.app_name);
                String title = "";   //退出对话框的标题
                // The prompt is built from the app_name resource, so it names the game without
                // further changes here.
                String msg = "Exit the " + "" + appName + "" + "?"; // 游戏退出提示
                String yes = "Yes";
                String no = "";

                if (isChineseLocale) {
                    title = "";
                    msg = "" + appName + ""; // 游戏退出提示
                    yes = "";
                    no = "";
                }

                // 构造退出对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setIcon(R.drawable.icon);

                // 设置对话框中的“退出”按钮
                builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int i) {
                        AppLogger.onExit();
                        currentActivity.finish();
                        System.exit(0);
                    }
                });

                // 设置对话框中的“取消”按钮
                builder.setNegativeButton(no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int i) {
                        return;
                    }
                });

                // 将整个对话框创建并显示
                AlertDialog dlg = builder.create();
                dlg.show();

            }
        });
    }

    /**
     * Each tip picks its strings by isChineseLocale and shows them through showMessage; they only
     * inform the user, and none of them retries the failed action.
     */
    public void tipGoogleServerNotReady() {
        String title;
        String message;

        if (isChineseLocale) {
            title = "";
            message = "Google Play Services 未找到！请稍后再试。";
        } else {
            title = "";
            message = "Google Play Services is missing! Please try again later.";
        }

        showMessage(title, message);
    }

    /**
     * Shown when a billing operation is already in progress; the caller's request is dropped, not
     * queued.
     */
    public void tipGooglePlayIsBusy() {
        String title;
        String message;

        if (isChineseLocale) {
            title = "";
            message = "";
        } else {
            title = "";
            message = "Google Play Services is busy! Please try again later.";
        }

        showMessage(title, message);
    }

    /**
     * Shown when a PurchaseHelper call throws PurchaseException, including during dispose in
     * onDestroy.
     */
    public void tipGooglePlayError() {
        String title;
        String message;

        if (isChineseLocale) {
            title = "";
            message = "";
        } else {
            title = "";
            message = "Google Play Services encountered an error! Please try again later.";
        }

        showMessage(title, message);
    }

    public void showMessage(final String title, final String message) {
        // Posted to the UI thread so billing listeners and native calls can use it from any
        // thread; the positive button has no listener, so it only dismisses the dialog.
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                String ok;

                if (isChineseLocale) {
                    ok = "";
                } else {
                    ok = "";
                }

                new AlertDialog.Builder(AppActivity.currentActivity, AlertDialog.THEME_HOLO_LIGHT)

                        .setTitle(title)

                        .setMessage(message)

                        .setPositiveButton(ok, null).show();
            }
        });
    }

    public void showMsgToast(final String msg) {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The toast is created once with the application context and centred; later calls
                // only change its text and show it again.
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                } else {
                    toast.setText(msg);
                }
                toast.show();

            }
        });
    }

    /**
     * 游戏切换
     * @param id 游戏ID
     */
    public void CAGotoGame(final int id) {
        // Passed to the SDK synchronously on the caller's thread.
        sdk.gotoGame(id);
    }

     //初始化右乐BannerAd
    public void ADSInitYumiBanner()
    {
        // Creates the banner, adds a wrap-content FrameLayout anchored bottom-centre over the game
        // view as its container, requests an ad and attaches the listener, then dismisses it so it
        // starts hidden until ADSShowYumiBanner. Each call adds another container view and
        // replaces yumiBanner.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                yumiBanner =new YumiBanner(AppActivity.this,getString(R.string.yumi_app_id), true);

                FrameLayout layout=new FrameLayout(Cocos2dxActivity.getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
                addContentView(layout, lp);
                yumiBanner.setBannerContainer(layout, AdSize.BANNER_SIZE_AUTO);
                yumiBanner.requestYumiBanner();

                // Every banner event is mapped to one ADS_Banner* name for ADSEventBack; the
                // failure error code is not passed on.
                IYumiBannerListener mBannerListener=new IYumiBannerListener() {
                    @Override
                    public void onBannerPrepared() {
                        System.out.println("DebugLog:横幅广告准备好了");
                        ADSEventBack("ADS_BannerOnLoaded");
                    }

                    @Override
                    public void onBannerPreparedFailed(LayerErrorCode errorCode) {
                        System.out.println("");
                        ADSEventBack("ADS_BannerOnLoadFailed");
                    }

                    @Override
                    public void onBannerExposure() {
                        System.out.println("DebugLog:横幅广告展示成功了");
                        ADSEventBack("ADS_BannerOnOpened");
                    }

                    @Override
                    public void onBannerClicked() {
                        System.out.println("");
                        ADSEventBack("ADS_BannerOnClicked");
                    }

                    @Override
                    public void onBannerClosed() {
                        System.out.println("");
                        ADSEventBack("ADS_BannerOnClosed");
                    }
                };

                yumiBanner.setBannerEventListener(mBannerListener);
                yumiBanner.dismissBanner();
            }
        });
    }


    /**
     * 右乐显示BannerAD
     */
    public void ADSShowYumiBanner()
    {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (yumiBanner!=null)
                {
                    // resumeBanner is what makes the banner visible again after dismissBanner in
                    // init or in ADSHideYumiBanner.
                    yumiBanner.resumeBanner();
                }
                else
                {
                    System.out.println("DebugLog:横幅广告不存在");
                }
            }
        });
    }

    /**
     *右乐隐藏BannerAD
     */
    public void ADSHideYumiBanner()
    {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (yumiBanner!=null)
                {
                    // dismissBanner hides the banner but keeps the object, so ADSShowYumiBanner
                    // can bring it back without another init.
                    yumiBanner.dismissBanner();
                }
                else
                {
                    System.out.println("DebugLog:横幅广告不存在");
                }
            }
        });
    }

    /**
     * 初始化右乐插页（Interstitial）广告
     */
    public void ADSInitYumiInterstitial()
    {
        // yumiInterstitialReady turns true when an ad is prepared and false on failure or once the
        // ad is shown, so ADSIsYumiInterstitialLoaded reports whether an unshown ad is waiting. No
        // method in this class requests a new ad after one is shown.
        currentActivity.runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {

                                              yumiInterstitial = new YumiInterstitial(AppActivity.this, getString(R.string.yumi_app_id), true);
                                              yumiInterstitial.requestYumiInterstitial();

                                              IYumiInterstititalListener mInterstititalListener = new IYumiInterstititalListener() {
                                                  @Override
                                                  public void onInterstitialPrepared() {
                                                      System.out.println("DebugLog:插页广告准备好了");
                                                      yumiInterstitialReady = true;
                                                      ADSEventBack("ADS_InterstitialOnLoaded");
                                                  }

                                                  @Override
                                                  public void onInterstitialPreparedFailed(LayerErrorCode errorCode) {
                                                      System.out.println("");
                                                      yumiInterstitialReady = false;
                                                      ADSEventBack("ADS_InterstitialOnLoadFailed");
                                                  }

                                                  @Override
                                                  public void onInterstitialExposure() {
                                                      System.out.println("DebugLog:插页广告展示成功了");
                                                      yumiInterstitialReady = false;
                                                      ADSEventBack("ADS_InterstitialOnOpened");
                                                  }

                                                  @Override
                                                  public void onInterstitialClicked() {
                                                      System.out.println("DebugLog:插页广告被点击了");
                                                      ADSEventBack("ADS_InterstitialOnClicked");
                                                  }

                                                  @Override
                                                  public void onInterstitialClosed() {
                                                      System.out.println("DebugLog:插页广告被关闭了");
                                                      ADSEventBack("ADS_InterstitialOnClosed");
                                                  }
                                              };

                                              yumiInterstitial.setInterstitialEventListener(mInterstititalListener);

                                          }
                                      }
        );
    }

    /**
     * 右乐显示（Interstitial）插页广告
     */
    public void ADSShowYumiInterstitial() {

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a prior ADSInitYumiInterstitial the call only logs; it does not create
                // the interstitial on demand.
                if (yumiInterstitial!=null)
                {
                    yumiInterstitial.showInterstitial(false);
                }
                else
                {
                    System.out.println("DebugLog:插页广告不存在");
                }
            }
        });
    }

    /**
     * 右乐插页广告是否加载完毕了
     * @return
     */
    public boolean ADSIsYumiInterstitialLoaded()
    {
        // Returns the flag maintained by the Yumi listener, not a live query to the Yumi SDK.
        return yumiInterstitialReady;

    }


    /**
     * 初始化Admob Banner广告
     */
    public void ADSInitAdmobBanner() {
        // Uses SMART_BANNER sizing, wrap-content layout params with no gravity, and starts loading
        // immediately. Only onAdLoaded reports to native code, with the same ADS_BannerOnLoaded
        // name the Yumi banner uses; the other callbacks only log.
        System.out.println("");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 把横幅广告初始化
                admobBanner = new AdView(currentActivity);
                admobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                admobBanner.setAdUnitId(getString(R.string.admob_banner_ad_unit_id));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                currentActivity.addContentView(admobBanner, layoutParams);
                AdRequest request = new AdRequest.Builder().build();
                admobBanner.loadAd(request);
                //监听来自Admob的横幅广告回调通知
                AdListener testAdLister = new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Code to be executed when when the user is about to return to the app after tapping on an ad.
                        System.out.println("");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        // Code to be executed when an ad request fails.
                        System.out.println("");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        // Code to be executed when the user has left the app.
                        System.out.println("DebugLog:横幅广告离开应用");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                        System.out.println("DebugLog:横幅广告打开");
                    }

                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Code to be executed when an ad finishes loading.
                        ADSEventBack("ADS_BannerOnLoaded");
                        System.out.println("");
                    };

                } ;

                admobBanner.setAdListener(testAdLister);
            }
        });

    }
    /**
     * 显示（Banner）横幅广告
     */
    public void ADSAdmobShowBanner() {
        System.out.println("");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != admobBanner)
                {
                    // Only toggles visibility; the banner keeps its loaded ad while hidden, so
                    // showing needs no new request.
                    admobBanner.setVisibility(View.VISIBLE);
                }
                else
                {
                    System.out.println("DebugLog:Admob_BannerView为空");
                }

            }
        });
    }

    /**
     * 去掉（Banner）横幅广告窗口
     */
    public void ADSAdmobHideBanner() {
        System.out.println("");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (admobBanner != null)
                {
                    // GONE also removes the banner from layout while keeping the view and its ad
                    // for the next show.
                    admobBanner.setVisibility(View.GONE);
                }
                else
                {
                    System.out.println("Admob_BannerView为空");
                }

            }
        });
    }


    /**
     * 初始化Admob(全屏)插页广告
     */
    public void ADSInitAdmobInterstitial()
    {
        // Builds a fresh InterstitialAd on every call, including each scheduled retry, and starts
        // loading it; the listener below keeps admobInterstitialReady in step with load and close
        // events.
        System.out.println("");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //插页广告
                admobInterstitial=new InterstitialAd(currentActivity);
                admobInterstitial.setAdUnitId(getString(R.string.admob_image_ad_unit_id));
                AdRequest testAdRequest = new AdRequest.Builder()
                        .addTestDevice("")
                        .build();
                admobInterstitial.loadAd(testAdRequest);

                //监听来自Admob插页广告回调通知
                AdListener testAdLister = new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        super.onAdLoaded();
                        admobInterstitialReady=true;
                        ADSEventBack("ADS_InterstitialOnLoaded");
                    }

                    // An InterstitialAd can be shown only once, so a new request is started on
                    // close to have the next ad ready; the ready flag drops first so nothing tries
                    // to show in between.
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        admobInterstitialReady=false;

                        // 须要再次请求广告
                        AdRequest retstRequest = new AdRequest.Builder()
                                .addTestDevice("")
                                .build();

                        admobInterstitial.loadAd(retstRequest);
                        ADSEventBack("ADS_InterstitialOnClosed");
                    }


                    @Override
                    public void onAdFailedToLoad(int arg0) {
                        System.out.println("");
                        // On load failure a single 5-second Timer retry is scheduled;
                        // admobRetryScheduled keeps repeated failures during the wait from
                        // stacking timers. Example: two failures within 5 s schedule one retry,
                        // which clears the flag, increments retryCount and calls
                        // ADSInitAdmobInterstitial, which posts back to the UI thread from the
                        // Timer thread.
                        if (!admobRetryScheduled) {
                            // 设置重新开始请求广告标志位为true
                            admobRetryScheduled = true;
                            new Timer().schedule(
                                    new TimerTask() {
                                        @Override
                                        public void run() {
                                            // 5秒后重新初始化插页广告
                                            admobRetryScheduled = false;
                                            retryCount++;
                                            System.out.println("" +  retryCount);
                                            ADSInitAdmobInterstitial();
                                        }
                                    },5000
                                    );
                        }
                        else
                        {
                            System.out.println("已经在倒计时初始化全屏广告了" +  retryCount);
                        }
                    }
                };

                admobInterstitial.setAdListener(testAdLister);
            }
        });

    }

    /**
     * 判断是否准备好了插页广告
     * @return
     */
    public boolean ADSIsAdmobInterstitialReady()
    {
        // Returns the flag maintained by the AdMob listener rather than asking the InterstitialAd
        // directly.
        return  admobInterstitialReady;
    }

    /**
     * 显示插页广告
     */
    public void ADSAdmobShowInterstitial() {
        System.out.println("");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isLoaded is checked at show time as well, so a call made before loading finishes
                // does nothing and reports nothing.
                if (admobInterstitial != null && admobInterstitial.isLoaded())
                {
                    admobInterstitial.show();
                }

            }

        });
    }

    /**
     * 初始化Vungle视频广告
     */
    public void ADSInitVungle() {
        // init and listener registration run on the UI thread with the app id from a string
        // resource. The listener reports ADS_VideoOnLoaded when an ad becomes playable and
        // ADS_VideoOnFinished only for a completed view.
        System.out.println("");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String vungle_app_id=getString(R.string.vungle_vedio_ad_unit_id);

                vungle.init(currentActivity, vungle_app_id);

                vungle.setEventListeners(vungleListener);
            }
        });

    }

    /**
     * 判断Vungle视频广告是否准备好了
     * @return
     */
    public  boolean ADSIsVunleVedioReady() {
        // Queries VunglePub directly and synchronously, unlike the Yumi and AdMob checks, which
        // read flags set by listeners.
        return  vungle.isAdPlayable();
    }


    /**
     * 播放Vunle视频广告
     */
    public void ADSVunglePlayVedio() {
        System.out.println("");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Plays through the shared VunglePub instance on the UI thread; the outcome
                // arrives later through vungleListener.
                vungle.playAd();
            }
        });
    }

    /**
     * Scans the entries of getAllNetworkInfo and stops at the first CONNECTED one; it returns
     * false when the service or the list is missing. Example: mobile DISCONNECTED and Wi-Fi
     * CONNECTED gives true on the second entry.
     */
    public boolean isNetworkAvailable() {

        boolean net = false;

        ConnectivityManager conn = (ConnectivityManager) currentActivity.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conn != null) {

            NetworkInfo[] netinfo = conn.getAllNetworkInfo();

            if (netinfo != null) {

                for (int i = 0; i < netinfo.length; i++) {

                    if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        net = true;
                        break;
                    }
                }
                return net;
            }
        }
         return net;
    }

    /**
     * Field initialised with the VunglePub singleton when the activity is constructed, so it is
     * non-null in every lifecycle method even if ADSInitVungle never ran.
     */
    final VunglePub vungle = VunglePub.getInstance();

    // 监听vungle（广告）事件
    private final EventListener vungleListener = new EventListener() {
        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            // Only a completed view sends ADS_VideoOnFinished; a partial view is only logged with
            // the watched and total durations in milliseconds.
            if(isCompletedView)
            {
                System.out.println("DebugLog:视频广告播完了？" + "watchedMillis:"+ watchedMillis+ ".videoDurationMillis:" + videoDurationMillis);
                ADSEventBack("ADS_VideoOnFinished");
            }

            else
            {
                System.out.println("DebugLog:视频广告没播完？"+ "watchedMillis:"+ watchedMillis+ ".videoDurationMillis:" + videoDurationMillis);
            }
        }

        @Override
        public void onAdStart() {
            // Called before playing an ad.
            System.out.println("DebugLog:视频广告开始播放");

        }

        @Override
        public void onAdEnd(boolean
                                    wasSuccessfulView) {
            // Called after playing an ad.
            System.out.println("DebugLog:视频广告会到应用");
        }

        // Only the change to playable is reported to native code; becoming unplayable is only
        // logged, so native code should ask ADSIsVunleVedioReady before playing.
        @Override
        public void onAdPlayableChanged(boolean
                                                isAdPlayable) {
            // Called when the value of isAdPlayable changes.
            if(isAdPlayable)
            {
                System.out.println("");
                ADSEventBack("ADS_VideoOnLoaded");

            }

            else
            {
                System.out.println("");
            }

        }

        @Override
        public void onAdUnavailable(String s) {
            System.out.println("DebugLog:视频广告不可用");
        }
    };

    /**
     * Tries the market: scheme first and falls back to the Play Store web page, checking
     * resolveActivity each time so startActivity is only called when some app can handle the
     * intent; if neither resolves, a toast tells the user.
     */
    public void EvaluationGame() {
            //先去使用market访问手机上的应用商店进行访问，如果没找到应用商店，再使用https访问浏览器去打开商店评价
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id="+getPackageName()));

            if ( intent.resolveActivity(getPackageManager())!=null) {
                startActivity(intent);
            } else {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
                if ( intent.resolveActivity(getPackageManager())!=null) {
                    startActivity(intent);
                } else {
                    String text ="Can not open store or browser?";

                    if(isChineseLocale)
                    {
                        text = "找不到应用商店或浏览器，去哪里评价呢？";
                    }

                    showMsgToast(text);
                }
            }
        }

}

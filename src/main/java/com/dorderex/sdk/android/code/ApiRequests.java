package com.dorderex.sdk.android.code;

import agentd.nano.Agentd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.dorderex.android.common.JsonUtils;
import com.dorderex.android.common.LogUtils;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.base.SdkConfig;
import com.dorderex.sdk.android.code.model.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's server calls: POST &lt;server URL&gt;&lt;endpoint&gt; with a JSON body (game, app, channel, uid,
 * token and the call's parameters), answered by {"code":0,"data":…} or {"code":N,"msg":"…"}.
 * Each call runs on a background thread and answers on the main thread; show puts a loading
 * indicator up (a caller shows its own errors). A null listener is allowed.
 */
public class ApiRequests {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * params are name, value pairs. With a null type the result is the data's JSON text,
     * otherwise the data mapped to that type.
     */
    public static void call(final IOperator operator, final boolean show, final String endpoint, final Type type,
                            final IConnectListener.OnConnectListener listener, Object... params) {
        final JsonObject body = new JsonObject();
        SdkConfig config = operator.getConfig();
        body.addProperty("game", config.getGameId());
        body.addProperty("app", config.getAppId());
        body.addProperty("channel", config.getChannelId());
        User user = operator.getUser();
        body.addProperty("uid", user.uid);
        body.addProperty("token", user.token);
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.add((String) params[i], JsonUtils.getGson().toJsonTree(params[i + 1]));
        }
        final String url = config.getServerUrl() + endpoint;
        final ProgressDialog progress = show ? showProgress(operator.getActivity()) : null;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                String error = null;
                try {
                    JsonObject answer = JsonUtils.parse(post(url, body.toString()));
                    if (answer.get("code").getAsInt() == 0) {
                        JsonElement data = answer.get("data");
                        result = type == null ? String.valueOf(data) : JsonUtils.getGson().fromJson(data, type);
                    } else {
                        error = answer.get("msg").getAsString();
                    }
                } catch (Exception e) {
                    LogUtils.error(endpoint + " failed: " + e);
                    error = "network error: " + e.getMessage();
                }
                final Object value = result;
                final String message = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (listener == null) {
                            return;
                        }
                        if (message == null) {
                            listener.onSuccess(value);
                        } else {
                            listener.onError(message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the signed-in user; the answer becomes the session.
     */
    public static void getUserInfo(IOperator operator, boolean show, final IConnectListener.OnConnectListener listener) {
        call(operator, show, "user/info", User.class, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                SdkManager.getInstance().setUser((User) result);
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Registers a new account or logs in to one; the answer is the account's User.
     */
    public static void signIn(IOperator operator, boolean show, boolean register, String name, String password,
                              IConnectListener.OnConnectListener listener) {
        call(operator, show, register ? "user/register" : "user/login", User.class, listener, "name", name, "password", password);
    }

    public static void logout(IOperator operator, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "user/logout", null, listener);
    }

    public static void getOtherUser(IOperator operator, boolean show, int uid, IConnectListener.OnConnectListener listener) {
        call(operator, show, "user/other", null, listener, "target", uid);
    }

    /**
     * Answers {"credit": the new balance}.
     */
    public static void consumeCredit(IOperator operator, boolean show, int credit, String desc, IConnectListener.OnConnectListener listener) {
        call(operator, show, "credit/consume", null, listener, "credit", credit, "desc", desc);
    }

    public static void setKV(IOperator operator, boolean show, String key, String value, IConnectListener.OnConnectListener listener) {
        call(operator, show, "kv/set", null, listener, "key", key, "value", value);
    }

    /**
     * Answers the value, "" for a key never set.
     */
    public static void getKV(IOperator operator, boolean show, String key, IConnectListener.OnConnectListener listener) {
        call(operator, show, "kv/get", String.class, listener, "key", key);
    }

    /**
     * Answers whether today's free revive is used; with mark, uses it (refused when used).
     */
    public static void freeRevive(IOperator operator, boolean show, boolean mark, IConnectListener.OnConnectListener listener) {
        call(operator, show, mark ? "revive/mark" : "revive/used", null, listener);
    }

    /**
     * My challenges, newest first (List of ACChallengeHistory).
     */
    public static void getChallengeList(IOperator operator, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/list", new TypeToken<List<Agentd.ACChallengeHistory>>() {
        }.getType(), listener);
    }

    /**
     * One page (from 0) of getChallengeList.
     */
    public static void getChallengePage(IOperator operator, int page, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/page", new TypeToken<List<Agentd.ACChallengeHistory>>() {
        }.getType(), listener, "page", page);
    }

    /**
     * One page (from 0) of the other players whose name holds keyword (List of RankItem).
     */
    public static void search(IOperator operator, boolean show, int type, int page, String keyword, IConnectListener.OnConnectListener listener) {
        call(operator, show, "user/search", new TypeToken<List<Agentd.RankItem>>() {
        }.getType(), listener, "type", type, "page", page, "keyword", keyword);
    }

    /**
     * Accepts the challenge (the target stakes as much as the challenger): its battle runs until
     * the next score is submitted. Answers the ACChallengeHistory.
     */
    public static void getChallengeDetail(IOperator operator, boolean show, int challengeId, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/detail", Agentd.ACChallengeHistory.class, staked(listener, true), "challengeId", challengeId);
    }

    /**
     * Fetches the user anew, so the game gets the credit the server holds after the stake, and
     * hands the answer on; with accepted, the challenge's battle starts.
     */
    static IConnectListener.OnConnectListener staked(final IConnectListener.OnConnectListener listener, final boolean accepted) {
        return new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                Agentd.ACChallengeHistory history = (Agentd.ACChallengeHistory) result;
                if (accepted) {
                    DordeRexSDK.getInstance().combatState = history.challengeId;
                }
                getUserInfo(SdkManager.getInstance(), false, null);
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        };
    }

    /**
     * Challenges uid (the target) with a stake and a manifesto; answers the ACChallengeHistory.
     */
    public static void inviteChallenge(IOperator operator, boolean show, int uid, int stake, String manifesto, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/invite", Agentd.ACChallengeHistory.class, staked(listener, false), "target", uid, "stake", stake, "manifesto", manifesto);
    }

    /**
     * The players for the quick-challenge slots (List of LCChallengeInteract).
     */
    public static void getInteracts(IOperator operator, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/interacts", new TypeToken<List<Agentd.LCChallengeInteract>>() {
        }.getType(), listener);
    }

    /**
     * One challenge as LCChallengeInfoGet.
     */
    public static void getChallengeInfo(IOperator operator, boolean show, int challengeId, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/info", Agentd.LCChallengeInfoGet.class, listener, "challengeId", challengeId);
    }

    /**
     * The rewards of a rank, the next better rank's and the reward time (LCRankRewardList).
     */
    public static void getRankInfo(IOperator operator, boolean show, int rank, IConnectListener.OnConnectListener listener) {
        call(operator, show, "rank/reward", Agentd.LCRankRewardList.class, listener, "rank", rank);
    }

    /**
     * A page (from 0) of this season's ranks as JSON text: ranks, hasNext, timeToWeekly and
     * unclaimedReward.
     */
    public static void getRankList(IOperator operator, boolean show, int page, IConnectListener.OnConnectListener listener) {
        call(operator, show, "rank/list", null, listener, "page", page);
    }

    /**
     * Pays last season's reward once; JSON text with the new credit and the reward.
     */
    public static void drawRankReward(IOperator operator, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "rank/draw", null, listener);
    }

    /**
     * The ranks (LCRewardsAndRankList); while last season's reward is unclaimed also last
     * season's ranks and the reward, which is then paid.
     */
    public static void takeRankRewards(IOperator operator, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "rank/take", Agentd.LCRewardsAndRankList.class, listener);
    }

    /**
     * One challenge as ACChallengeHistory.
     */
    public static void getChallengeStatus(IOperator operator, int challengeId, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/status", Agentd.ACChallengeHistory.class, listener, "challengeId", challengeId);
    }

    /**
     * The user center's state: a JsonObject with user and challenges (how many wait for my answer).
     */
    public static void getHomeState(IOperator operator, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "home/state", JsonObject.class, listener);
    }

    /** DordeRex pay: one product's data as JSON text. */
    public static void payQuery(IOperator operator, boolean show, String productId, IConnectListener.OnConnectListener listener) {
        call(operator, show, "pay/query", null, listener, "productId", productId);
    }

    /** DordeRex pay: the products' data as a JSON array. */
    public static void payBatchQuery(IOperator operator, boolean show, String[] productIds, IConnectListener.OnConnectListener listener) {
        call(operator, show, "pay/batchQuery", null, listener, "productIds", productIds);
    }

    /** DordeRex pay: a new order for the product (JSON text with orderId and paid). */
    public static void payOrder(IOperator operator, boolean show, String payChannel, String productId, IConnectListener.OnConnectListener listener) {
        call(operator, show, "pay/order", null, listener, "payChannel", payChannel, "productId", productId);
    }

    /**
     * Keeps the score (best score for ranks) and decides the challenges I accepted; answers JSON
     * text with score, best, credit and the decided challenges.
     */
    public static void submitScore(IOperator operator, boolean show, int score, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/submit", null, listener, "score", score);
    }

    /**
     * Signed-up players nearest my best score, as JSON text (RankItem list).
     */
    public static void getRecommendedTargets(IOperator operator, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/recommend", null, listener);
    }

    /**
     * The recommended games of that type (0: all).
     */
    public static void getGameList(IOperator operator, boolean show, int type, IConnectListener.OnConnectListener listener) {
        call(operator, show, "game/list", null, listener, "type", type);
    }

    public static void getGame(IOperator operator, boolean show, int id, IConnectListener.OnConnectListener listener) {
        call(operator, show, "game/get", JsonObject.class, listener, "id", id);
    }

    public static void getAd(IOperator operator, boolean show, String positionID, IConnectListener.OnConnectListener listener) {
        call(operator, show, "ad/get", null, listener, "positionID", positionID);
    }

    /**
     * A player found by shaking, as JSON text whose sendDownResource is a file URL for the game.
     */
    public static void shake(IOperator operator, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "lbs/shake", null, listener);
    }

    /**
     * The monster mission the server offers (Mission).
     */
    public static void getMissionOffer(IOperator operator, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "mission/offer", com.dorderex.sdk.android.code.model.Mission.class, listener);
    }

    /**
     * Hands the answer on as JSON text.
     */
    public static IConnectListener.OnConnectListener json(final IConnectListener.DefaultJsonCallback callback) {
        return new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess(result instanceof String ? (String) result : JsonUtils.toJson(result));
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };
    }

    private static ProgressDialog showProgress(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}

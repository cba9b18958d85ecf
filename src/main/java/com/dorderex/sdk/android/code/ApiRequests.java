package com.dorderex.sdk.android.code;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's server calls: POST &lt;server URL&gt;&lt;endpoint&gt; with a JSON body (game, app, channel, uid,
 * token and the call's parameters), answered by {"code":0,"data":…} or {"code":N,"msg":"…"}.
 * Each call runs on a background thread and answers on the main thread; show puts a loading
 * indicator up and shows the error. A null listener is allowed.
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
        if (user != null) {
            body.addProperty("uid", user.uid);
            body.addProperty("token", user.token);
        }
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
                        if (message != null && show) {
                            operator.showError(message);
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

    public static void getChallengeList(IOperator operator, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/list", null, listener);
    }

    public static void getChallengePage(IOperator operator, int page, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/page", null, listener, "page", page);
    }

    public static void search(IOperator operator, boolean show, int type, int page, String keyword, IConnectListener.OnConnectListener listener) {
        call(operator, show, "user/search", null, listener, "type", type, "page", page, "keyword", keyword);
    }

    public static void getChallengeDetail(IOperator operator, boolean show, int challengeId, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/detail", null, listener, "challengeId", challengeId);
    }

    public static void getChallengeStatus(IOperator operator, int challengeId, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "challenge/status", null, listener, "challengeId", challengeId);
    }

    public static void getHomeState(IOperator operator, boolean show, IConnectListener.OnConnectListener listener) {
        call(operator, show, "home/state", null, listener);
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

package com.dorderex.android.pay;

import android.app.Activity;

import com.dorderex.android.common.JsonUtils;
import com.dorderex.android.common.LogUtils;
import com.dorderex.sdk.android.code.ApiRequests;
import com.dorderex.sdk.android.code.SdkManager;
import com.dorderex.sdk.android.code.base.IConnectListener;

/**
 * DordeRex pay: product data and orders at the DordeRex server. Every answer reaches the
 * PayListener on the main thread: the server's data as JSON, or its message on failure.
 */
public class PayManager {

    public enum PayChannel {
        DORDEREX
    }

    public interface PayListener {
        void onPayResult(boolean result, String message);
    }

    private final PayConfig config;

    private PayManager(PayConfig config) {
        this.config = config;
    }

    public static PayManager create(PayConfig config) {
        return new PayManager(config);
    }

    /** Orders productId; the result is true only when the server answers the order as paid. */
    public void pay(Activity activity, String productId, final PayListener listener) {
        ApiRequests.payOrder(SdkManager.getInstance(), true, config.channel.name(), productId,
                answer(listener, true));
    }

    public void query(PayListener listener, String productId) {
        ApiRequests.payQuery(SdkManager.getInstance(), false, productId, answer(listener, false));
    }

    public void batchQuery(PayListener listener, String[] productIds) {
        ApiRequests.payBatchQuery(SdkManager.getInstance(), false, productIds, answer(listener, false));
    }

    private IConnectListener.OnConnectListener answer(final PayListener listener, final boolean order) {
        return ApiRequests.json(new IConnectListener.DefaultJsonCallback() {
            @Override
            public void onSuccess(String data) {
                if (config.debug) {
                    LogUtils.debug("pay: " + data);
                }
                listener.onPayResult(!order || "true".equals(JsonUtils.getJsonValue(data, "paid")), data);
            }

            @Override
            public void onError(String error) {
                if (config.debug) {
                    LogUtils.debug("pay failed: " + error);
                }
                if (order) {
                    SdkManager.getInstance().showError(error);
                }
                listener.onPayResult(false, error);
            }
        });
    }
}

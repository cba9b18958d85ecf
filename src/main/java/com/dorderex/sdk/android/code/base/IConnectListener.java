/*
 * Groups the callback interfaces for SDK server requests; each pairs an onSuccess whose arguments
 * are shaped for its request with an onError taking a message string.
 */
package com.dorderex.sdk.android.code.base;

/**
 * Listener types of the SDK's server calls. Every answer arrives on the main thread.
 */
public interface IConnectListener {

    interface OnConnectListener {
        /**
         * The result's type depends on the request; the home-state request in UserCenterWidget
         * passes a Gson JsonObject.
         */
        void onSuccess(Object result);

        void onError(String error);
    }

    interface DefaultJsonCallback {
        void onSuccess(String data);

        void onError(String error);
    }

    interface OnSetKVListener {
        void onSuccess();

        void onError(String error);
    }

    interface OnGetKVListener {
        void onSuccess(String value);

        void onError(String error);
    }

    interface OnGetRankListConnectListener {
        void onSuccess(boolean hasNext, String data);

        void onError(String error);
    }

    interface OnGetRankingBetterRewardListener {
        void onSuccess(boolean isBetter, String data);

        void onError(String error);
    }

    interface CombatScoreListener {
        void onSuccess(int combatScore, String data);

        void onError(String error);
    }
}

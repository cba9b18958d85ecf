/*
 * Each refresh first draws the locally held user with a challenge count of 0, then asks the server
 * for the home state and redraws from its user and challenge count. A receiver for login-state and
 * credit broadcasts is registered only between onStart and onStop and calls refresh, so the dialog
 * follows SdkManager's setUser and setCredit while it is showing. Buttons hand off to DordeRexSDK
 * screens on the operator's activity, and both the close icon and back end in the cancel listener.
 */
package com.dorderex.sdk.android.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorderex.android.common.JsonUtils;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.model.User;
import com.google.gson.JsonObject;

/**
 * The user center (showMain): name, credit, guest or account, entries to login and register
 * (guest) or logout (account), the ranking, the challenges and the players. Its state comes from
 * the server's home state and is fetched again when the session or the credit changes. Closing it
 * here tells the game (closeHome); hideMain only dismisses it.
 */
public class UserCenterWidget extends ChallengeWidget implements View.OnClickListener {

    /**
     * Kept as fields because render rewrites them on every refresh.
     */
    private final TextView nameView, stateView, creditView;
    private final Button challengesButton;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts sent while the dialog is
     * stopped are not seen and are not replayed.
     */
    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public UserCenterWidget(IOperator operator) {
        super(operator);
        setContentView(R.layout.dorderex_sdk_user_center);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        stateView = (TextView) findViewById(R.id.tv_user_state);
        creditView = (TextView) findViewById(R.id.tv_user_credit);
        challengesButton = (Button) findViewById(R.id.btn_user_challenges);
        // All seven clickable views route to onClick in this class.
        for (int id : new int[]{R.id.iv_user_close, R.id.btn_user_login, R.id.btn_user_register, R.id.btn_user_logout,
                R.id.btn_user_ranking, R.id.btn_user_challenges, R.id.btn_user_players}) {
            findViewById(id).setOnClickListener(this);
        }
        // Back and the close icon both cancel the dialog, so both reach closeHome; a plain dismiss
        // does not.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeHome();
            }
        });
        // The mission offer is placed into its slot once, at construction; refresh does not redo
        // it.
        iOperator.getMissionManager().showOffer(findViewById(R.id.layout_mission_offer));
        refresh();
    }

    private void refresh() {
        // Draws the local user with 0 challenges, so the challenges button shows no count until
        // the server answers.
        render(iOperator.getUser(), 0);
        requestHomeState(false, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                JsonObject state = (JsonObject) result;
                // Reads the user object and the integer challenges field from the home-state JSON.
                render(JsonUtils.getGson().fromJson(state.get("user"), User.class), state.get("challenges").getAsInt());
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void render(User user, int challenges) {
        nameView.setText(user.name);
        stateView.setText(user.guest ? R.string.dorderex_sdk_user_guest : R.string.dorderex_sdk_user_account);
        creditView.setText(getContext().getString(R.string.dorderex_sdk_user_credit, user.credit));
        // Example: 3 challenges shows the label followed by " (3)"; 0 or fewer shows the label
        // alone.
        challengesButton.setText(getContext().getString(R.string.dorderex_sdk_user_challenges) + (challenges > 0 ? " (" + challenges + ")" : ""));
        // Guests see login and register; account users see logout only.
        findViewById(R.id.btn_user_login).setVisibility(user.guest ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_user_register).setVisibility(user.guest ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_user_logout).setVisibility(user.guest ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ActionReceiver.ACTION_LOGIN_STATE_CHANGE);
        filter.addAction(ActionReceiver.ACTION_UPDATECREDITS);
        getContext().registerReceiver(sessionReceiver, filter);
    }

    @Override
    protected void onStop() {
        getContext().unregisterReceiver(sessionReceiver);
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Runs the base click handling before this dialog's own action.
        super.onClick(view);
        DordeRexSDK sdk = DordeRexSDK.getInstance();
        int id = view.getId();
        if (id == R.id.iv_user_close) {
            // Uses cancel rather than dismiss so that the cancel listener calls closeHome.
            cancel();
        } else if (id == R.id.btn_user_login) {
            sdk.showLogin(iOperator.getActivity());
        } else if (id == R.id.btn_user_register) {
            sdk.showRegister(iOperator.getActivity());
        } else if (id == R.id.btn_user_logout) {
            sdk.cleanSession();
        } else if (id == R.id.btn_user_ranking) {
            sdk.showRankingList(iOperator.getActivity());
        } else if (id == R.id.btn_user_challenges) {
            sdk.showChallengeBox(iOperator.getActivity());
        } else if (id == R.id.btn_user_players) {
            openLBSActivity(0);
        }
    }
}

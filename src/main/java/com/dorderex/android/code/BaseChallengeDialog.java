/*
 * Base for the SDK's list dialogs: createContentView, run from BaseDialog's constructor, reads the
 * mode from params, inflates the list layout and shows the quick-challenge slots and retry button
 * only in mode -3. Subclasses supply the adapter and fill in the empty hooks.
 * setRewardsAndRankList applies a rank answer and starts a one-second tick that repeats through
 * onTick until state returns to 0 or dismiss cancels it; requestRefresh sends an id through the
 * main-thread handler to handleRefresh.
 */
package com.dorderex.android.code;

import agentd.nano.Agentd;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderex.android.ui.R;
import com.dorderex.sdk.android.code.ApiRequests;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.utils.CommonUtils;

/**
 * A list screen: mode -3 challenge list (with the quick-challenge slots), -2 plain ranks, 0 ranks
 * with rewards, -1 last season's results. Runs a one-second tick while its state is running.
 */
abstract class BaseChallengeDialog extends BaseDialog {

    /**
     * These fields are assigned while BaseDialog's constructor builds the content, so they keep no
     * initializers.
     */
    protected int mode;
    protected ListView listView;
    protected BaseAdapter listAdapter;
    protected LinearLayout quickChallengeLayout;
    /**
     * Kept so updateView can find the empty text after creation.
     */
    private View contentRoot;

    /** 0 stopped, 1 ticking. */
    private int state;

    /**
     * Messages from requestRefresh reach handleRefresh on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleRefresh(msg);
        }
    };

    /**
     * A single instance, so removeCallbacks can cancel the pending tick.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public BaseChallengeDialog(IOperator operator, int mode) {
        // The mode travels in params because createContentView runs inside the super constructor.
        super(operator, MODE_CONTENT, mode);
    }

    @Override
    public View createContentView(Object... params) {
        mode = (Integer) params[1];
        contentRoot = LayoutInflater.from(getContext()).inflate(R.layout.ca_ui_view_challenge_list, contentLayout, false);
        listView = (ListView) contentRoot.findViewById(R.id.lv_list);
        setChallengeList(listView);
        quickChallengeLayout = (LinearLayout) contentRoot.findViewById(R.id.layout_quick_challenge);
        // Only mode -3 shows the quick-challenge slots and the retry button.
        quickChallengeLayout.setVisibility(mode == -3 ? View.VISIBLE : View.GONE);
        contentRoot.findViewById(R.id.btn_retry).setVisibility(mode == -3 ? View.VISIBLE : View.GONE);
        contentRoot.findViewById(R.id.btn_rule).setOnClickListener(this);
        contentRoot.findViewById(R.id.btn_full_rank).setOnClickListener(this);
        contentRoot.findViewById(R.id.btn_retry).setOnClickListener(this);
        return contentRoot;
    }

    public void setAdapter(BaseAdapter adapter) {
        listAdapter = adapter;
        listView.setAdapter(adapter);
        // Setting an adapter also updates the empty text.
        updateView();
    }

    public void refreshList() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        updateView();
    }

    public void updateView() {
        // No adapter counts as empty, so the empty text shows until an adapter with rows is set.
        boolean empty = listAdapter == null || listAdapter.isEmpty();
        contentRoot.findViewById(R.id.tv_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * The rank, or "not ranked" for 0.
     */
    protected void setRankText(TextView view, int rank) {
        // Zero or a negative rank shows the "not ranked" string; 5 shows "5".
        view.setText(rank > 0 ? "" + rank : getContext().getString(R.string.ca_ui_rank_none));
    }

    protected void scheduleTick() {
        state = 1;
        // Removed before posting, so repeated calls leave only one pending tick.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    protected void onTick() {
        // The subclass's per-second work runs first; calling setState(0) inside it stops the loop
        // after this tick.
        onCountdownTick();
        if (state != 0) {
            scheduleTick();
        }
    }

    /**
     * 0 stops the loop after the current tick; 1 does not start a tick by itself.
     */
    protected void setState(int state) {
        this.state = state;
    }

    protected void onCountdownTick() {
    }

    protected void requestRefresh(int id) {
        // The id travels in arg1 and is read back by handleRefresh.
        Message msg = handler.obtainMessage();
        msg.arg1 = id;
        handler.sendMessage(msg);
    }

    protected void handleRefresh(Message msg) {
    }

    /**
     * Last season's ranks switch the dialog to mode -1, which offers the full current ranks.
     */
    public void setRewardsAndRankList(Agentd.LCRewardsAndRankList rewardsAndRanks) {
        // Any last-season rank switches the mode to -1, and nothing sets it back; a mode 0 dialog
        // given two last ranks becomes mode -1 and shows the full-rank button.
        if (!CommonUtils.isEmpty(rewardsAndRanks.lastRanks)) {
            mode = -1;
        }
        findViewById(R.id.btn_full_rank).setVisibility(mode == -1 ? View.VISIBLE : View.GONE);
        applyRewardsAndRanks(rewardsAndRanks);
        // Each rank answer restarts the one-second tick.
        scheduleTick();
    }

    protected void applyRewardsAndRanks(Agentd.LCRewardsAndRankList rewardsAndRanks) {
    }

    @Override
    public void onClick(View view) {
        // BaseDialog handles its own views first.
        super.onClick(view);
        if (view.getId() == R.id.btn_rule) {
            onRuleClicked();
        } else if (view.getId() == R.id.btn_full_rank) {
            showFullRank();
        } else if (view.getId() == R.id.btn_retry) {
            onRetry();
        }
    }

    protected void onRuleClicked() {
        // By default the rule button loads the rank rewards.
        fetchRankRewards();
    }

    protected void showFullRank() {
    }

    protected void fetchRankRewards() {
    }

    protected void onRetry() {
    }

    protected void loadInteracts(boolean show, IConnectListener.OnConnectListener listener) {
        ApiRequests.getInteracts(iOperator, show, listener);
    }

    protected void fetchChallengeInfo(int id, boolean show, IConnectListener.OnConnectListener listener) {
        ApiRequests.getChallengeInfo(iOperator, show, id, listener);
    }

    protected void requestRankInfo(int rank, IConnectListener.OnConnectListener listener) {
        // Always requested without a loading indicator.
        ApiRequests.getRankInfo(iOperator, false, rank, listener);
    }

    @Override
    public void dismiss() {
        // Stops the loop so no tick fires after the dialog is gone.
        state = 0;
        handler.removeCallbacks(tick);
        super.dismiss();
    }
}

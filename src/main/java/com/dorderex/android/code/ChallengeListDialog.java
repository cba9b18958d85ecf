/*
 * Shows the player's challenge history as a list, with a live countdown on pending entries, above
 * a row of four quick-challenge slots filled from the interact list. setChallenges installs the
 * list, records which pending ids may still be refreshed, attaches the adapter and starts the
 * tick. Each onTick counts pending entries down and schedules the next tick only while some
 * countdown is still running. When a countdown ends on an entry whose challenger flag is set, it
 * requests a refresh that comes back through handleRefresh into loadChallengeInfo. That fetch's
 * result replaces the matching entry in the list and redraws it.
 */
package com.dorderex.android.code;

import agentd.nano.Agentd;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.android.common.LogUtils;
import com.dorderex.android.ui.R;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.util.ImageLoaderUtil;
import com.dorderex.sdk.android.code.utils.CommonUtils;
import com.dorderex.sdk.android.code.widget.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ChallengeListDialog extends BaseChallengeDialog {
    /**
     * Shared by the tick, the adapter and updateHistory; entries are replaced in place and may be
     * null until setChallenges is given a list.
     */
    private List<Agentd.ACChallengeHistory> challenges;
    /**
     * Ids of entries that were pending when setChallenges last ran; removing an id at expiry
     * limits each id to one refresh request until the map is rebuilt.
     */
    private Map<Integer, Integer> activeChallengeIds;
    public ChallengeListDialog(IOperator operator) {
        this(operator, 0, null);
    }

    /**
     * The order matters: setChallenges must build the map and adapter before showChallenge,
     * because a detail fetch ends by updating the list through that adapter. A startChallengeId of
     * 0 or less opens no detail.
     */
    public ChallengeListDialog(IOperator operator, int startChallengeId, List<Agentd.ACChallengeHistory> list) {
        super(operator, -3);
        setChallenges(list);
        showChallenge(startChallengeId);
        loadChallenges();
    }

    @Override
    protected void onTick() {
        // Returning false ends the tick chain; later ticks start only when setChallenges schedules
        // one again.
        if (tickCountdowns()) {
            scheduleTick();
        }
    }

    @Override
    protected void handleRefresh(Message msg) {
        // The message's arg1 is read as the challenge id; this is a quiet fetch, so nothing opens
        // and errors are not shown.
        LogUtils.debug("refreshChallenge id==" + msg.arg1);
        loadChallengeInfo(msg.arg1, false, null);
    }

    // Counts down pending challenges; returns true while any countdown is still running
    private boolean tickCountdowns() {
        boolean result = false;
        if (challenges != null) {
            for (int i = 0; i < challenges.size(); i++) {
                Agentd.ACChallengeHistory history = challenges.get(i);
                if (history.status == 0) {
                    // Example: remainingTime 2 becomes 1 on this tick and keeps the ticking alive;
                    // on the next tick 1 is not above 1, so the entry counts as finished.
                    if (history.remainingTime > 1) {
                        //just update time
                        result = true;
                        history.remainingTime --;
                    } else {
                        // countdown is finished,just refresh
                        if (!history.challenger) {
                            history.status = 3;
                        } else {
                            // With the flag set the status stays 0 until a refresh brings the real
                            // result; the map check keeps later ticks from asking again.
                            if (activeChallengeIds.containsKey(history.challengeId)) {
                                requestRefresh(history.challengeId);
                            }
                        }
                        activeChallengeIds.remove(history.challengeId);
                    }
                    challenges.set(i, history);
                }
            }
            // Redraws every tick, so each pending row's countdown text follows remainingTime.
            listAdapter.notifyDataSetChanged();
        }
        return result;
    }

    /**
     * Replacing the list drops all refresh bookkeeping and makes a new adapter; a null list gives
     * an empty adapter and a tick that ends at once.
     */
    public void setChallenges(List<Agentd.ACChallengeHistory> challenges) {
        this.challenges = challenges;
        buildActiveMap();
        setAdapter(new ChallengeHistoryAdapter());
        scheduleTick();
    }

    private void loadChallenges() {
        loadInteracts(false, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                List<Agentd.LCChallengeInteract> list = (List<Agentd.LCChallengeInteract>) result;
                // An empty result shows only the no-more label and leaves the quick-challenge row
                // as it was.
                if (list.size() == 0) {
                    findViewById(R.id.tv_no_more_challenge).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_no_more_challenge).setVisibility(View.GONE);
                    fillChallengeList(true, list);
                }
            }

            @Override
            public void onError(String errorMsg) {
                LogUtils.debug("error" + errorMsg);
            }
        });
    }

    /**
     * Always adds exactly size (4) slots. Example: two interacts give two clickable avatars
     * followed by two placeholders, which have no click handler. A null list or null entries also
     * become placeholders.
     */
    private void fillChallengeList(boolean isVisible, final List<Agentd.LCChallengeInteract> interacts) {
        int size = 4;
        quickChallengeLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            View itemView = null;
            if (interacts != null && i < interacts.size() && interacts.get(i) != null) {
                final Agentd.LCChallengeInteract interact = interacts.get(i);
                itemView = createChallengeItem(isVisible, true, interacts.get(i).avatar, interacts.get(i).name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The invite dialog calls back once its challenge has been sent, and this
                        // list dialog then closes itself.
                        RankDialogs.showDefaultInviteChallenge(iOperator, interact.target, interact.name,
                                interact.avatar, interact.gender, -1,
                                new InviteChallengeDialog.ChallengeSentListener() {
                                    @Override
                                    public void onChallengeSent() {
                                        dismiss();
                                    }
                                });
                    }
                });
            } else {
                itemView = createChallengeItem(isVisible, false, "", "");
            }
            quickChallengeLayout.addView(itemView);
        }
    }

    /**
     * hasImage only chooses the fallback drawable: a real user gets the default avatar, and a
     * placeholder gets the quick-challenge one. When isVisible is false the item is inflated but
     * set INVISIBLE, so it still takes up its slot in the row.
     */
    private View createChallengeItem(boolean isVisible, boolean hasImage, String imageUrl,
                                     String name) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.ca_ui_view_quick_challenge_items,
                null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        TextView textView = (TextView) itemView.findViewById(R.id.tv_name);
        if (isVisible) {
            if (hasImage) {
                imageLoader.displayImage(imageUrl, imageView, 
                        ImageLoaderUtil.getOptions(getContext(),R.drawable.ca_icon_default_avatar));
            } else {
                imageLoader.displayImage(imageUrl, imageView, 
                        ImageLoaderUtil.getOptions(getContext(),R.drawable.ca_icon_quick_challenge_default_avatar));
            }
            textView.setText(name);
        } else {
            itemView.setVisibility(View.INVISIBLE);
        }
        return itemView;
    }

    /**
     * Passing opened true makes loadChallengeInfo open the detail dialog on success and show
     * errors to the user.
     */
    public void showChallenge(int challengeId) {
        if (challengeId > 0) {
            loadChallengeInfo(challengeId, true, null);
        }
    }

    private void buildActiveMap() {
        activeChallengeIds = new HashMap<Integer, Integer>();
        if (challenges != null) {
            for (Agentd.ACChallengeHistory history : challenges) {
                if (history.status == 0) {
                    // The id is both key and value; only the key is ever looked up.
                    activeChallengeIds.put(history.challengeId, history.challengeId);
                }
            }
        }
    }

    /**
     * Fetches without opening a detail or showing errors; the listener still sees the outcome
     * after the list entry is updated.
     */
    public void requestChallengeInfo(int challengeId, IConnectListener.OnConnectListener listener) {
        loadChallengeInfo(challengeId, false, listener);
    }

    @Override
    protected void onRuleClicked() {
        RankDialogs.showChallengeRuleDialog(iOperator);
    }

    private void loadChallengeInfo(final int challengeId, final boolean opend,
                                   final IConnectListener.OnConnectListener listener) {
        fetchChallengeInfo(challengeId, opend, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                // On success the detail opens first, then the list entry is replaced, then the
                // caller's listener runs, then updateView.
                if (opend) {
                    showDetail(((Agentd.LCChallengeInfoGet) result).info);
                }
                updateHistory(((Agentd.LCChallengeInfoGet) result).info);
                if (listener != null) {
                    listener.onSuccess(result);
                }
                updateView();
            }

            @Override
            public void onError(String errorMsg) {
                // Quiet fetches (opend false) report errors only to the given listener.
                if (opend) {
                    iOperator.showError(errorMsg);
                }
                if (listener != null) {
                    listener.onError(errorMsg);
                }
            }
        });
    }

    /**
     * Only the first entry with the same id is replaced; ids not in the list, or a null list, are
     * ignored.
     */
    private void updateHistory(Agentd.ACChallengeHistory history) {
        for (int i = 0; challenges != null && i < challenges.size(); i++) {
            Agentd.ACChallengeHistory oldInfo = challenges.get(i);
            if (history.challengeId == oldInfo.challengeId) {
                LogUtils.debug("challenge status==" + history.status + ",id==" + history.challengeId);
                challenges.set(i, history);
                break;
            }
        }

        // Redraws even when no entry matched.
        listAdapter.notifyDataSetChanged();
    }

    private void showDetail(Agentd.ACChallengeHistory info) {
        ChallengeDialog challengeDialog = new ChallengeDialog(iOperator, info);
        // This dialog is handed to the detail dialog as its dialog listener.
        challengeDialog.setDialogListener(this);
        challengeDialog.show();
    }

    @Override
    protected void onRetry() {
        // Reloads only the quick-challenge row; the history list is not fetched again.
        loadChallenges();
    }

    private class ChallengeHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // getItem and getItemId below return placeholders; rows read challenges directly by
            // position.
            return challenges == null ? 0 : challenges.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows reuse their ViewHolder from the tag, so bindState must reset every
            // view it changes.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.ca_ui_view_challenge_list_items, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
                viewHolder.sexIcon = (ImageView) convertView.findViewById(R.id.iv_sex);
                viewHolder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
                viewHolder.waitingText = (TextView) convertView.findViewById(R.id.tv_waiting);
                viewHolder.checkButton = (Button) convertView.findViewById(R.id.btn_check);
                viewHolder.divider = convertView.findViewById(R.id.line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Agentd.ACChallengeHistory history = challenges.get(position);
            imageLoader.displayImage(history.icon, viewHolder.avatar, displayOptions);
            if (!TextUtils.isEmpty(history.nickname)) {
                viewHolder.nameText.setText(history.nickname);
            } else {
                viewHolder.nameText.setText(R.string.dorderex_sdk_default_name);
            }
            setChallengeImage(0, viewHolder.sexIcon, R.drawable.ca_icon_woman, R.drawable.ca_icon_man);
            bindState(history, viewHolder);
            // The last row hides its divider; the else branch is needed because a recycled row may
            // have been last before.
            if (position == getCount() - 1) {
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            viewHolder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(4);
                    // A pending row fetches fresh info before the detail opens; a finished row
                    // opens the detail straight from the stored entry.
                    if (history.status == 0) {
                        showChallenge(history.challengeId);
                    } else {
                        showDetail(history);
                    }
                }
            });
            return convertView;
        }

        // status: 0 pending, 1 won, 2 lost, 3 timed out
        private void bindState(Agentd.ACChallengeHistory history, ViewHolder holder) {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.waitingText.setVisibility(View.INVISIBLE);
            holder.checkButton.setText(R.string.ca_ui_challenge_check);
            switch (history.status) {
                case 0: {
                    holder.stateText.setVisibility(View.GONE);
                    holder.waitingText.setVisibility(View.VISIBLE);
                    // With the flag set the row shows the user's own score; with it clear the
                    // button reads accept and the text shows the countdown.
                    if (history.challenger) {
                        holder.waitingText.setText(String.format("%s:%s",
                                context.getString(R.string.ca_ui_challenge_score), history.oneselfScore));
                        holder.waitingText.setTextColor(context.getResources()
                                .getColor(R.color.ca_ui_rank_item_score_color));
                    } else {
                        holder.checkButton.setText(R.string.ca_ui_challenge_accept);
                        holder.waitingText.setText(CommonUtils.formatCountdown(history.remainingTime));
                        holder.waitingText.setTextColor(context.getResources()
                                .getColor(R.color.ca_ui_challenge_item_countdown_color));
                    }
                }
                break;
                case 1: {
                    holder.stateText.setText(R.string.ca_ui_challenge_won);
                    holder.stateText.setTextColor(context.getResources().
                            getColor(R.color.ca_ui_bg_challenge_win_text_color));
                    holder.stateText.setBackgroundResource(R.drawable.ca_ui_bg_challenge_win);
                    holder.stateText.setMinWidth(context.getResources()
                            .getDimensionPixelOffset(R.dimen.ca_ui_challenge_item_state_width));
                }
                break;
                case 2: {
                    holder.stateText.setText(R.string.ca_ui_challenge_fail);
                    holder.stateText.setTextColor(context.getResources().
                            getColor(R.color.ca_ui_bg_challenge_lose_text_color));
                    holder.stateText.setBackgroundResource(R.drawable.ca_ui_bg_challenge_lose);
                    holder.stateText.setMinWidth(context.getResources()
                            .getDimensionPixelOffset(R.dimen.ca_ui_challenge_item_state_width));
                }
                break;
                case 3: {
                    holder.stateText.setText(R.string.ca_ui_challenge_timeout);
                    holder.stateText.setTextColor(context.getResources().
                            getColor(R.color.ca_ui_bg_challenge_timeout_text_color));
                    holder.stateText.setBackgroundResource(R.drawable.ca_ui_bg_challenge_timeout);
                    // The timed-out badge uses its own minimum width instead of the one used for
                    // won and lost.
                    holder.stateText.setMinWidth(context.getResources()
                            .getDimensionPixelOffset(R.dimen.ca_ui_challenge_item_state_timeout_width));
                }
                break;
            }
        }

        private class ViewHolder {
            CircleImageView avatar;
            TextView nameText;
            ImageView sexIcon;
            TextView stateText;
            TextView waitingText;
            Button checkButton;
            View divider;
        }
    }
}

/*
 * Shows one challenge record in container mode and lets the user act on it. createContentView
 * takes the record from the arguments by type, and buildView picks one of two layouts from the
 * challenger flag and status, then fills the shared view fields. Pending challenges run a
 * countdown that writes into a text view; when it ends, the record is marked as timed out locally
 * or fetched again through the list dialog, and the body is rebuilt with updateContent. A button
 * click dismisses this dialog and then accepts the challenge through a request and broadcast, or
 * opens an invite dialog.
 */
package com.dorderex.android.code;

import agentd.nano.Agentd;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorderex.android.ui.R;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.util.CountdownTimer;
import com.dorderex.sdk.android.code.util.DisplayUtils;
import com.dorderex.sdk.android.code.util.ImageLoaderUtil;
import com.dorderex.sdk.android.code.utils.CommonUtils;
import com.dorderex.sdk.android.code.util.ToastUtils;
import com.dorderex.sdk.android.code.widget.CircleImageView;

class ChallengeDialog extends BaseDialog implements View.OnClickListener, CountdownTimer.OnFinishListener {

    /**
     * These view fields point at the views of the most recently built layout, and which ones are
     * set depends on the branch: myAvatar, myName and resultText exist only in the message layout,
     * timeText only in the accept/timeout layout.
     */
    private TextView targetName, stakeText;
    private CircleImageView myAvatar, targetAvatar;
    private TextView myName, myScore, targetScore;
    private TextView manifestoText, timeText, resultText;
    private Button challengeButton;
    private ImageView mySex, targetSex;
    /**
     * The list dialog this one was opened from; it is dismissed after a challenge is accepted or
     * sent and is used to fetch the record again when a challenger's countdown ends.
     */
    private ChallengeListDialog dialogListener;
    private Agentd.ACChallengeHistory challengeHistory;
    /**
     * None of these fields has an initializer, because the super constructor already calls
     * createContentView and fills them; an initializer would reset them after it returns.
     */
    private CountdownTimer countDownTimer;

    public ChallengeDialog(IOperator operator, Agentd.ACChallengeHistory history) {
        // MODE_CONTAINER comes first so BaseDialog puts the body in the container host; the record
        // follows and is found by type.
        super(operator, MODE_CONTAINER, history);
    }

    @Override
    protected boolean shouldSizeBody() {
        // The fixed body sizing is skipped because buildView sets the dialog width on the inner
        // background view itself.
        return false;
    }

    @Override
    public View createContentView(Object... params) {
        Agentd.ACChallengeHistory history = null;
        // The first ACChallengeHistory found is used, so (1, history) skips the Integer and
        // returns the record.
        if (params != null && params.length > 0) {
            for (Object param : params) {
                if (param instanceof Agentd.ACChallengeHistory) {
                    history = (Agentd.ACChallengeHistory) param;
                    break;
                }
            }
        }
        if (history == null) {
            throw new IllegalArgumentException("ACChallengeHistory must not be null.");
        }
        return buildView(history);
    }

    private View buildView(Agentd.ACChallengeHistory history) {
        challengeHistory = history;
        final View contentView;
        // The accept/timeout layout is used when the user is not the challenger and the status is
        // neither 1 nor 2 (for example 0 or 3); every other record gets the message layout. So a
        // challenger with status 0 sees the versus view, and a non-challenger with status 0 sees
        // the accept view with a countdown.
        if (!history.challenger &&
                history.status != 1 && history.status != 2) {
            contentView = createAcceptTimeoutView(history);
        } else {
            contentView = createChallengeMessageView(history);
        }
        // manifestoText and challengeButton are assigned by whichever builder ran above, so these
        // steps must come after it; the listener is set again because every rebuild inflates a new
        // button.
        if (!TextUtils.isEmpty(history.manifesto)) {
            manifestoText.setText(history.manifesto);
        } else {
            contentView.findViewById(R.id.layout_manifesto).setVisibility(View.GONE);
        }
        challengeButton.setOnClickListener(this);
        final int width = DisplayUtils.getDialogWidth(getContext());
        final RelativeLayout parent = (RelativeLayout) contentView.findViewById(R.id.background);
        // The background view's existing layout params are changed in place: the width becomes the
        // dialog width and the view is centered horizontally.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.width = width;
        parent.setLayoutParams(params);
        return contentView;
    }

    private View createAcceptTimeoutView(Agentd.ACChallengeHistory history) {
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ca_ui_view_accept_timeout_challenge_dialog, null);
        targetAvatar = (CircleImageView) contentView.findViewById(R.id.iv_avatar);
        targetName = (TextView) contentView.findViewById(R.id.tv_user_name);
        targetScore = (TextView) contentView.findViewById(R.id.tv_score);
        targetSex = (ImageView) contentView.findViewById(R.id.iv_sex);
        manifestoText = (TextView) contentView.findViewById(R.id.tv_manifesto);
        stakeText = (TextView) contentView.findViewById(R.id.tv_stake);
        challengeButton = (Button) contentView.findViewById(R.id.btn_challenge);
        timeText = (TextView) contentView.findViewById(R.id.tv_time);
        // Here the stake is shown as a bare number; the formatted text with the coin icon is used
        // only in the message layout.
        stakeText.setText("" + history.stake);
        // Status 3 shows returned and timeout texts, hides the timer and offers a retry; status 0
        // shows the timer row and starts the countdown in timeText. Any other status leaves the
        // layout's default texts.
        if (!history.challenger &&
                history.status == 3) {
            ((TextView) contentView.findViewById(R.id.stake)).setText(R.string.ca_ui_challenge_returned);
            ((TextView) contentView.findViewById(R.id.tv_countdown)).setText(R.string.ca_ui_challenge_timeout);
            timeText.setVisibility(View.GONE);
            challengeButton.setText(R.string.ca_ui_challenge_again);
        } else if (!history.challenger &&
                history.status == 0) {
            contentView.findViewById(R.id.layout_time).setVisibility(View.VISIBLE);
            challengeButton.setText(R.string.ca_ui_challenge_start);
            // Passing this as the finish listener means onFinish marks the record as timed out and
            // rebuilds it into the status 3 branch above.
            startCountdown(timeText, history.remainingTime, this);
        }
        targetAvatar.setBorderWidth(getContext()
                .getResources()
                .getDimensionPixelOffset(R.dimen.ca_ui_default_avatar_border));
        targetAvatar.setBorderColor(getContext()
                .getResources()
                .getColor(R.color.ca_ui_bg_invite_challenge_avatar_color));
        imageLoader.displayImage(history.icon, targetAvatar, ImageLoaderUtil.getAvatarOptions(getContext()));
        targetScore.setText("" + history.targetScore);
        targetName.setText(history.nickname);
        return contentView;
    }

    private View createChallengeMessageView(Agentd.ACChallengeHistory history) {
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ca_ui_view_challenge_message_dialog, null);
        myAvatar = (CircleImageView) contentView.findViewById(R.id.iv_my_avatar);
        myName = (TextView) contentView.findViewById(R.id.tv_my_name);
        myScore = (TextView) contentView.findViewById(R.id.tv_my_score);
        mySex = (ImageView) contentView.findViewById(R.id.iv_my_sex);
        targetAvatar = (CircleImageView) contentView.findViewById(R.id.iv_target_avatar);
        targetName = (TextView) contentView.findViewById(R.id.tv_target_name);
        targetScore = (TextView) contentView.findViewById(R.id.tv_target_score);
        targetSex = (ImageView) contentView.findViewById(R.id.iv_target_sex);
        manifestoText = (TextView) contentView.findViewById(R.id.tv_manifesto);
        stakeText = (TextView) contentView.findViewById(R.id.tv_stake);
        challengeButton = (Button) contentView.findViewById(R.id.btn_challenge);
        resultText = (TextView) contentView.findViewById(R.id.tv_challenge_result);

        myScore.setText("" + history.oneselfScore);
        myName.setText(getContext().getString(R.string.dorderex_sdk_me));

        myAvatar.setBorderWidth(getContext()
                .getResources()
                .getDimensionPixelOffset(R.dimen.ca_ui_dialog_challenge_result_avatar_border));
        // The user's own avatar and gender come from the operator's current user, not from the
        // record.
        imageLoader.displayImage(iOperator.getUser().avatar, myAvatar, ImageLoaderUtil.getAvatarOptions(getContext()));
        setChallengeImage(iOperator.getUser().gender, mySex, R.drawable.ca_icon_woman, R.drawable.ca_icon_man);

        targetAvatar.setBorderWidth(getContext()
                .getResources()
                .getDimensionPixelOffset(R.dimen.ca_ui_dialog_challenge_result_avatar_border));
        targetAvatar.setBorderColor(getContext()
                .getResources()
                .getColor(android.R.color.white));
        imageLoader.displayImage(history.icon, targetAvatar, ImageLoaderUtil.getAvatarOptions(getContext()));
        targetScore.setText("" + history.targetScore);
        targetName.setText(history.nickname);
        setChallengeImage(0, targetSex, R.drawable.ca_icon_woman, R.drawable.ca_icon_man);

        applyResult(contentView, history);
        return contentView;
    }

    public void setDialogListener(ChallengeListDialog dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * Statuses 1 and 2 are handled whatever the challenger flag; 0 and 3 only for the challenger,
     * since buildView sends a non-challenger with those statuses to the other layout. Any other
     * status leaves the layout defaults.
     */
    private void applyResult(View contentView, Agentd.ACChallengeHistory history) {
        if (history.status == 1) { //challenge win
            myAvatar.setBorderColor(getContext().getResources().getColor(R.color.ca_ui_bg_challenge_win_avatar_color));
            resultText.setTextColor(getContext().getResources().getColor(R.color.ca_ui_challenge_win_text_color));
            resultText.setText(R.string.ca_ui_challenge_result_win);
            //set stake text
            showStakeText(history.stake, getContext().getString(R.string.ca_ui_challenge_stake_received));
        } else if (history.status == 2) { //challenge lose
            myAvatar.setBorderColor(getContext().getResources().getColor(R.color.ca_ui_bg_challenge_lose_avatar_color));
            resultText.setTextColor(getContext().getResources().getColor(R.color.ca_ui_challenge_lose_text_color));
            resultText.setText(R.string.ca_ui_challenge_result_lose);
            //set stake text
            showStakeText(history.stake, getContext().getString(R.string.ca_ui_challenge_stake_deducted));
        } else if (history.challenger &&
                history.status == 0) {
            // A challenger's pending challenge has no action, so the button and its row padding
            // go, and the countdown is written into targetScore, replacing the score set earlier.
            contentView.findViewById(R.id.layout_btn).setPadding(0, 0, 0, 0);
            challengeButton.setVisibility(View.GONE);
            myAvatar.setBorderColor(getContext().getResources().getColor(android.R.color.white));
            resultText.setTextColor(getContext().getResources().getColor(R.color.ca_ui_challenge_vs_text_color));
            resultText.setText(R.string.ca_ui_challenge_vs);
            targetScore.setTextColor(getContext().getResources().getColor(R.color.ca_ui_default_coin_color));
            setMinimumWidthRes(R.dimen.ca_ui_dialog_challenge_invite_height);
            startCountdown(targetScore, history.remainingTime, this);
            //set stake text
            showStakeText(history.stake, getContext().getString(R.string.ca_ui_challenge_stake_deducted));
        } else if (history.challenger &&
                history.status == 3) {
            myAvatar.setBorderColor(getContext().getResources().getColor(android.R.color.white));
            resultText.setTextColor(getContext().getResources().getColor(R.color.ca_ui_challenge_vs_text_color));
            resultText.setText(R.string.ca_ui_challenge_vs);
            // For a timed-out challenger, the target's score slot shows the timeout text instead.
            targetScore.setText(R.string.ca_ui_challenge_timeout);
            //set stake text
            showStakeText(history.stake, getContext().getString(R.string.ca_ui_challenge_stake_returned));
        }
    }

    private void showStakeText(int stake, String text) {
        // The coin text is formatted first and then inserted into the status text; bold runs from
        // its first occurrence. For example, a 7-character coinStr found at index 4 is bold over 4
        // to 11, with the end clamped to the string length.
        final String coinStr = String.format(getContext().getString(R.string.ca_ui_ca_coin), stake);
        final String stakeStr = String.format(text, coinStr);
        final SpannableStringBuilder builder = new SpannableStringBuilder(stakeStr);
        builder.setSpan(new StyleSpan(Typeface.BOLD),
                stakeStr.indexOf(coinStr),
                stakeStr.indexOf(coinStr) + coinStr.length() > stakeStr.length() ?
                        stakeStr.length() : stakeStr.indexOf(coinStr) + coinStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //add bold coin

        // A literal "COIN" marker in the formatted text is drawn as the orange coin icon; if the
        // text has no marker, no icon is added.
        final String COIN = "COIN";
        final int index = stakeStr.indexOf(COIN);
        if (index >= 0) {
            final Drawable drawable = getContext().getResources().getDrawable(R.drawable.ca_icon_ca_coin_orange);
            // The bounds start one ca_ui_1dp offset below the top, so the icon is drawn that much
            // shorter than its intrinsic height.
            drawable.setBounds(0, getContext().getResources().getDimensionPixelOffset(R.dimen.ca_ui_1dp), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            final ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            builder.setSpan(span, index, index + COIN.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //set ca coin icon
        }

        stakeText.setText(builder);
    }

    private void startCountdown(final TextView textView, long remainingTime, CountdownTimer.OnFinishListener listener) {
        // With zero or negative seconds, no timer starts, so onFinish is never called and the
        // built view stays as it is.
        if (remainingTime <= 0) {
            textView.setText("00:00:00");
        } else {
            // For example, 90 seconds becomes a 90000 ms timer. A rebuild replaces the running one.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountdownTimer(remainingTime * 1000L);
            countDownTimer.setOnTickListener(new CountdownTimer.OnTickListener() {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Milliseconds are cut back to whole seconds before formatting; for example,
                    // 5999 ms shows as 5 seconds.
                    textView.setText(CommonUtils.formatCountdown(millisUntilFinished / 1000));
                }
            });
            countDownTimer.setOnFinishListener(listener);
            countDownTimer.start();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == challengeButton.getId()) {
            if (challengeHistory == null) {
                throw new IllegalArgumentException("ACChallengeHistory must not be null.");
            }
            // Dismissing first cancels the countdown and closes this dialog before a request is
            // sent or the next dialog opens.
            dismiss();
            handleAction();
        }
    }

    private void handleAction() {
        // A challenger with status 0 matches neither branch, so the click does nothing;
        // applyResult already hides that button.
        if (!challengeHistory.challenger &&
                challengeHistory.status == 0) { //accept
            requestChallengeDetail(challengeHistory.challengeId, new IConnectListener.OnConnectListener() {

                @Override
                public void onSuccess(Object result) {
                    // After a successful request, the list dialog closes and a broadcast with code
                    // 1 carries the server result.
                    dialogListener.dismiss();
                    //accept listener
                    sendChallengeBroadcast(1, result);
                }

                @Override
                public void onError(String errorMsg) {
                    iOperator.showMessage(errorMsg);
                }
            });
        } else if (!challengeHistory.challenger ||
                challengeHistory.status != 0) {
            // Opens an invite dialog against the same target; once it is sent, the list dialog is
            // closed if one was set.
            RankDialogs.showDefaultInviteChallenge(iOperator, challengeHistory.target, challengeHistory.nickname, challengeHistory.icon, 0, -1, new InviteChallengeDialog.ChallengeSentListener() {

                @Override
                public void onChallengeSent() {
                    if (dialogListener != null) {
                        dialogListener.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // Cancelling stops ticks into views that are no longer shown and stops onFinish from
        // rebuilding a closed dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    @Override
    public void onFinish() {
        if (!challengeHistory.challenger) {
            // the countdown ran out: show the challenge as timed out
            challengeHistory.status = 3;
            // Only the record is passed; viewMode stays as set at construction, and
            // createContentView finds the record by type.
            updateContent(challengeHistory);
        } else {
            dialogListener.requestChallengeInfo(challengeHistory.challengeId, new IConnectListener.OnConnectListener() {

                @Override
                public void onSuccess(Object result) {
                    // The fetched record replaces the shared one, so later clicks and rebuilds use
                    // the server's status.
                    challengeHistory = ((Agentd.LCChallengeInfoGet) result).info;
                    updateContent(challengeHistory);
                }

                @Override
                public void onError(String errorMsg) {
                    ToastUtils.show(getContext(), errorMsg);
                    // fall back to showing the challenge as timed out
                    challengeHistory.status = 3;
                    updateContent(challengeHistory);
                }
            });
        }
    }

    @Override
    public void onResize(boolean isShort, int slop, int left, int top, int right) {
        if (isShort) {
            // Unlike the base class, which only refreshes the layout, this rebuilds the whole body
            // from the current record, and that starts a fresh countdown from its stored
            // remainingTime.
            updateContent(challengeHistory);
        }
    }

}

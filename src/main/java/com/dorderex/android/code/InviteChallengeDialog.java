/*
 * Lets the player send a challenge to one user, with an optional credit stake and a message. The
 * content view is built once in createContentView, which also sets up the stake radio group from
 * the operator's config. Callers must fill in uid, name, avatar, sex and listener after the view
 * exists and before the challenge button is pressed. Pressing it sends the request; on success the
 * dialog closes, tells the listener and broadcasts the result, and on failure the error is shown.
 */
package com.dorderex.android.code;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorderex.android.code.widget.CenterRadioButton;
import com.dorderex.android.ui.R;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.util.ImageLoaderUtil;
import com.dorderex.sdk.android.code.widget.CircleImageView;

public class InviteChallengeDialog extends BaseDialog implements View.OnClickListener {

    public interface ChallengeSentListener {
        void onChallengeSent();
    }

    private CircleImageView avatarView;
    private TextView userNameView;
    private ImageView sexView;
    // Credit staked on a challenge; replaced by the configured amount when one is set
    private static int defaultCredit = 50;
    private ImageButton helpButton;
    private EditText manifestoEdit;
    private Button challengeButton;
    /**
     * Stake sent with the request: 0 or defaultCredit, kept in step with the checked radio button.
     * Assigned while the superclass constructor builds the content, so it keeps no initializer;
     * an initializer would reset it after super() returns.
     */
    private int selectedCoins;
    private int uid;
    private View rootView;
    private ChallengeSentListener listener;

    public InviteChallengeDialog(IOperator operator) {
        super(operator, MODE_CONTAINER);
    }

    @Override
    public View createContentView(Object... params) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.ca_ui_view_invite_challenge_dialog, null);
            helpButton = (ImageButton) rootView.findViewById(R.id.ibtn_help);
            manifestoEdit = (EditText) rootView.findViewById(R.id.et_manifesto);
            challengeButton = (Button) rootView.findViewById(R.id.btn_challenge);
            avatarView = (CircleImageView) rootView.findViewById(R.id.iv_avatar);
            userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
            sexView = (ImageView) rootView.findViewById(R.id.iv_sex);
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(this);
            challengeButton.setOnClickListener(this);
            setupCoinGroup(rootView);
            avatarView.setBorderWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.ca_ui_default_avatar_border));
            avatarView.setBorderColor(getContext().getResources().getColor(R.color.ca_ui_bg_invite_challenge_avatar_color));
        }
        return rootView;
    }

    private void setupCoinGroup(View rootView) {
        int defaultIndex = setupCreditButton(rootView);
        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_coin);
        // Checked before the change listener is attached, so this first check neither plays a
        // sound nor changes selectedCoins. The index comes from setupCreditButton.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(defaultIndex);
        radioButton.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                playSound(4);
                // Any button other than the credit one means a stake of 0.
                if (checkedId == R.id.rb_use_credit) {
                    selectedCoins = defaultCredit;
                } else {
                    selectedCoins = 0;
                }
            }
        });
    }

    /**
     * Example: configured credit 100 with credit use on sets defaultCredit and selectedCoins to
     * 100, labels the button "100" and returns child index 1. With credit use off it returns 0 and
     * the stake stays 0.
     */
    private int setupCreditButton(View rootView) {
        int result = 0;
        selectedCoins = 0;
        if (iOperator.getConfig().getChallengeCredit() > 0) {
            defaultCredit = iOperator.getConfig().getChallengeCredit();
        }

        if (iOperator.getConfig().isUseCredit()) {
            result = 1;
            selectedCoins = defaultCredit;
        }
        CenterRadioButton radioButton = (CenterRadioButton) rootView.findViewById(R.id.rb_use_credit);
        radioButton.setCheckedResId(R.drawable.ca_icon_ca_coin_white);
        radioButton.setUnCheckedResId(R.drawable.ca_icon_ca_coin_orange);
        radioButton.setDefaultChecked(iOperator.getConfig().isUseCredit());
        radioButton.setText(defaultCredit + "");
        return result;
    }

    /**
     * Like the other setters here, this needs createContentView to have run, since the views are
     * found there.
     */
    public void setUserName(String name) {
        if (!TextUtils.isEmpty(name)) {
            userNameView.setText(name);
        } else {
            userNameView.setText(R.string.dorderex_sdk_default_name);
        }
    }

    public void setAvatar(String url) {
        ImageLoaderUtil.getImageLoader(getContext()).displayImage(url, avatarView, ImageLoaderUtil.getAvatarOptions(getContext()));
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setSex(int sex) {
        setChallengeImage(sex, sexView, R.drawable.ca_icon_woman, R.drawable.ca_icon_man);
    }

    public void refreshContent() {
        updateContent();
    }

    public void setListener(ChallengeSentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the click first; the help and challenge checks are separate, so
        // each can act on its own.
        super.onClick(v);
        if (v.getId() == R.id.ibtn_help) {
            RankDialogs.showChallengeRuleDialog(iOperator);
        }

        if (v.getId() == challengeButton.getId()) {
            sendChallenge();
        }
    }

    private void sendChallenge() {
        // uid starts at 0, so setUid must be called with a nonzero id before the button is
        // pressed, or this throws.
        if (uid == 0) {
            throw new IllegalArgumentException("The uid must not be null");
        }
        String defaultText = manifestoEdit.getHint().toString();
        // An empty message falls back to the field's hint text, so some text is always sent.
        String content = !TextUtils.isEmpty(manifestoEdit.getText()) ? manifestoEdit.getText().toString() : defaultText;
        sendChallengeRequest(uid, selectedCoins, content, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                // Closes before notifying, so a listener that dismisses its own dialog runs after
                // this one is gone. The result is then broadcast with type 0.
                dismiss();
                if (listener != null) {
                    listener.onChallengeSent();
                }
                sendChallengeBroadcast(0, result);
            }

            @Override
            public void onError(String errorMsg) {
                iOperator.showError(errorMsg);
            }
        });
    }
}

/*
 * Static entry points that build, configure and show the ranking, challenge, rule, invite and
 * message dialogs for a given operator. Each method creates a new dialog, calls its setters in the
 * order that dialog needs, and then shows it; nothing is kept between calls. The message dialog's
 * content comes from getMsgDialogView, which callers can also use to build the same tip view
 * themselves.
 */
package com.dorderex.android.code;

import agentd.nano.Agentd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorderex.android.common.LogUtils;
import com.dorderex.android.ui.R;
import com.dorderex.sdk.android.code.base.IOperator;

import java.util.Arrays;
import java.util.List;

/**
 * 所有内置的UI的入口
 * 无状态
 */
public class RankDialogs {

	/**
	 * 显示默认的排行榜界面
	 */
	public static void showDefaultRank(IOperator operator, Agentd.ACRankList rankList) {
		// A null rankList or null ranks gives an empty list and a zero countdown. The items are
		// set before setTimeToWeekly, which starts the countdown ticking.
		List<Agentd.RankItem> rankItems = null;
		long timeToWeekly = 0;
		RankDialog dialog = new RankDialog(operator);
		if (rankList != null) {
			if (rankList.ranks != null) {
				rankItems = Arrays.asList(rankList.ranks);
			}
			timeToWeekly = rankList.timeToWeekly;
		}
		dialog.setRankItems(rankItems);
		dialog.setTimeToWeekly(timeToWeekly);
		dialog.show();
		LogUtils.debug("打开默认排行榜");
	}

	/**
	 * 显示默认的排行榜界面
	 */
	public static void showDefaultRank(IOperator operator, Agentd.LCRewardsAndRankList rewardsRanks) {
		// Uses mode 0 and hands the whole reward and rank payload to the dialog.
		RankDialog dialog = new RankDialog(operator, 0);
		dialog.setRewardsAndRankList(rewardsRanks);
		dialog.show();
		LogUtils.debug("打开默认排行榜");
	}
	
	/**
	 * 显示默认挑战排名界面(challengeId)
	 */
	public static void showDefaultChallenge(IOperator operator, int challengeId,
			List<Agentd.ACChallengeHistory> challengeHistoryList) {
		// Passes the challenge id through to the list dialog unchanged.
		ChallengeListDialog dialog = new ChallengeListDialog(operator, challengeId,
				challengeHistoryList);
		dialog.show();
		LogUtils.debug("打开默认挑战榜,challengeId==" + challengeId);
	}

	/**
	 * 显示默认挑战排名界面
	 */
	public static void showDefaultChallenge(IOperator operator, List<Agentd.ACChallengeHistory> challengeHistoryList) {
		// Uses challengeId 0.
		showDefaultChallenge(operator, 0, challengeHistoryList);
	}
	
	/**
	 * 显示挑战规则View
	 */
	public static void showChallengeRuleDialog(IOperator operator) {
		// Inflates a static rule layout without a parent; the anonymous BaseDialog returns it
		// unchanged as its content.
		final View container = LayoutInflater.from(operator.getContext()).inflate(R.layout.ca_ui_view_challenge_rule, null);
		BaseDialog challengeRuleDialog = new BaseDialog(operator) {
			@Override
			public View createContentView(Object... params) {
				return container;
			}
		};
		challengeRuleDialog.setTitleText(operator.getContext().getString(R.string.ca_ui_challenge_rule));
		challengeRuleDialog.show();
	}
	
	/**
	 * 显示发起挑战界面
	 */
	public static void showDefaultInviteChallenge(IOperator operator, int uid, String userName,
			String imageUrl, int selectedSex, int score) {
		// Same as the overload below, with no sent listener.
		showDefaultInviteChallenge(operator, uid, userName, imageUrl, selectedSex, score, null);
	}
	
	/**
	 * 显示发起挑战界面
	 * 
	 * @param sentListener 挑战发送后的回调
	 */
	public static void showDefaultInviteChallenge(IOperator operator, int uid, String userName,
			String imageUrl, int selectedSex, int score, InviteChallengeDialog.ChallengeSentListener sentListener) {
		// All setters must run before refreshContent and show. The score argument is not passed to
		// the dialog.
		InviteChallengeDialog dialog = new InviteChallengeDialog(operator);
		dialog.setUid(uid);
		dialog.setUserName(userName);
		dialog.setAvatar(imageUrl);
		dialog.setSex(selectedSex);
		dialog.setListener(sentListener);
		dialog.refreshContent();
		dialog.show();
	}
	
	/**
	 * 显示提示框
	 */
	public static void showMsgDialog(final IOperator operator, final int msgResId) {
		// Resolves the string resource with the operator's context, then shows the result as text.
		showMsgDialog(operator, operator.getContext().getString(msgResId));
	}
	
	/**
	 * 显示提示框
	 */
	public static void showMsgDialog(final IOperator operator, final String msg) {
		// The content view is built in createContentView with an OK handler that dismisses this
		// dialog.
		BaseDialog dialog = new BaseDialog(operator) {
			@Override
			public View createContentView(Object... params) {
				return RankDialogs.getMsgDialogView(getContext(), msg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		};
		dialog.show();
	}
	
	/**
	 * Inflates the tip layout, sets the message and the OK label, and attaches the caller's
	 * listener. Closing any dialog is left to that listener.
	 */
	public static View getMsgDialogView(Context context, String msg, View.OnClickListener onClickListener) {
		View container = LayoutInflater.from(context).inflate(R.layout.ca_ui_view_default_tip, null);
		TextView tvMsg = (TextView) container.findViewById(R.id.tv_message);
		tvMsg.setText(msg);
		Button btnOk = (Button) container.findViewById(R.id.btn_ok);
		btnOk.setText(R.string.ca_ui_ok);
		btnOk.setOnClickListener(onClickListener);
		return container;
	}

}

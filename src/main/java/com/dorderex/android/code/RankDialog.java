/*
 * Shows a ranking list dialog whose rows come from setRankItems, called either directly or from
 * applyRewardsAndRanks when reward data arrives. setRankItems finds the current user's rank. That
 * rank then drives row highlighting, divider hiding, scrolling and the rule dialog opened by
 * fetchRankRewards. A countdown set by setTimeToWeekly is lowered by onCountdownTick and shown in
 * the user's own row, unless mode is -1, in which case that row shows the reward instead.
 * Challenge buttons on other rows lead to the invite dialog in RankDialogs.
 */
package com.dorderex.android.code;

import agentd.nano.Agentd;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.android.ui.R;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.utils.CommonUtils;
import com.dorderex.sdk.android.code.widget.CircleImageView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * 排行榜
 */
class RankDialog extends BaseChallengeDialog {

	/**
	 * Placeholder shown in the rule dialog when the response gives no value, such as a zero
	 * nextRank or a zero rewardTime.
	 */
	private static final String UNKNOWN_VALUE = "?";

	/**
	 * Reward shown in the user's own row when mode is -1. applyRewardsAndRanks takes it from the
	 * "1100" key of the first weeklyReward entry and leaves it unchanged (0 at first) when that
	 * key is absent.
	 */
	private int myReward;
	
	private List<Agentd.RankItem> rankItems;

	/**
	 * 1-based rank of the current user; 0 while their uid is not in the current list.
	 */
	private int myRank;
	
	/**
	 * Remaining countdown value; onCountdownTick lowers it by one per tick and never lets it go
	 * below 0.
	 */
	private long timeToWeekly;
	
	/** 当界面为赛季结算榜单时有效 */
	private Agentd.ACRankList rankData;
	
	/**
	 * Binds rankItems to rows using myRank, which setRankItems sets. Rows are recycled, so the
	 * bind steps set visibility in both branches rather than changing it in only one.
	 */
	private class RankListAdapter extends BaseAdapter {
		
		private class RankViewHolder {
			ImageView rankIcon;
			TextView rankText;
			CircleImageView avatar;
			TextView nameText;
			ImageView sexIcon;
			TextView scoreText;
			TextView countdownText;
			Button challengeButton;
			/** 分割线 */
			View divider;
		}
		
		@Override
		public int getCount() {
			// A null list yields an empty list rather than an error.
			return rankItems == null ? 0 : rankItems.size();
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
			View v = convertView;
			RankViewHolder holder;
			
			// Child views are looked up once per new row; a recycled row reuses the holder stored
			// as its tag.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.ca_ui_view_rank_list_items, parent, false);
				
				holder = new RankViewHolder();
				holder.rankIcon = (ImageView) v.findViewById(R.id.iv_rank);
				holder.rankText = (TextView) v.findViewById(R.id.tv_rank);
				holder.avatar = (CircleImageView) v
						.findViewById(R.id.iv_avatar);
				holder.nameText = (TextView) v.findViewById(R.id.tv_user_name);
				holder.sexIcon = (ImageView) v.findViewById(R.id.iv_sex);
				holder.scoreText = (TextView) v.findViewById(R.id.tv_score);
				holder.challengeButton = (Button) v
						.findViewById(R.id.btn_challenge);
				holder.countdownText = (TextView) v.findViewById(R.id.tv_countdown);
				holder.divider = v.findViewById(R.id.line);
				v.setTag(holder);
			} else {
				holder = (RankViewHolder) v.getTag();
			}
			
			final Agentd.RankItem item = rankItems.get(position);
			imageLoader.displayImage(item.avatar, holder.avatar, displayOptions);
			if (!TextUtils.isEmpty(item.name)) {
				holder.nameText.setText(item.name);
			} else {
				holder.nameText.setText(R.string.dorderex_sdk_default_name);
			}
			
			setChallengeImage(item.gender, holder.sexIcon,
					R.drawable.ca_icon_woman, R.drawable.ca_icon_man);
			bindRankStyle(item, holder);
			holder.scoreText.setText(String.format("%s:%s", context.getString(R.string.ca_ui_rank_score), item.score));
			// Hides the divider on the last row and on the rows just above and at the user's own
			// row. With myRank 3, positions 1 and 2 hide it. With myRank 0, neither rank test
			// matches any position.
			if (position != getCount() - 1 && myRank - 2 != position && myRank - 1 != position) {
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.INVISIBLE);
			}
			
			bindMyRow(position, v, holder);
			// This runs after bindMyRow, which may make the button visible, so a disabled config
			// still hides it.
			if (!iOperator.getConfig().isChallengeEnabled()) {
				holder.challengeButton.setVisibility(View.GONE);
			}
			holder.challengeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(4);
					onChallengeClick(item);
				}
			});
			return v;
		}

		/**
		 * Ranks above 3 show the number as text and no avatar border. Ranks 1 to 3 show a medal
		 * icon and a coloured avatar border, with the icon and colour picked per rank.
		 */
		private void bindRankStyle(Agentd.RankItem item, RankViewHolder holder) {
			if (item.rank > 3) {
				holder.rankIcon.setVisibility(View.INVISIBLE);
				holder.rankText.setVisibility(View.VISIBLE);
				holder.rankText.setText("" + item.rank);
				holder.avatar.setBorderWidth(0);
			} else {
				holder.rankIcon.setVisibility(View.VISIBLE);
				holder.rankText.setVisibility(View.INVISIBLE);
				holder.avatar.setBorderWidth(context.getResources()
						.getDimensionPixelOffset(R.dimen.ca_ui_list_item_avatar_border));
				switch (item.rank) {
				case 1:
					holder.rankIcon
							.setImageBitmap(BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.ca_ui_icon_ranking_first));
					holder.avatar.setBorderColor(context.getResources().getColor(R.color.ca_ui_bg_rank_first_color));
					break;
				case 2:
					holder.rankIcon
							.setImageBitmap(BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.ca_ui_icon_ranking_second));
					holder.avatar.setBorderColor(context.getResources().getColor(R.color.ca_ui_bg_rank_second_color));
					break;
				case 3:
					holder.rankIcon
							.setImageBitmap(BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.ca_ui_icon_ranking_third));
					holder.avatar.setBorderColor(context.getResources().getColor(R.color.ca_ui_bg_rank_third_color));
					break;
				}
			}
		}

		/**
		 * Treats the row whose 1-based position equals myRank as the user's own, so it assumes
		 * rankItems are ordered by rank starting at 1. That row loses its challenge button and
		 * gets a highlight background. It also shows the reward, with the name replaced by the
		 * "me" string, when mode is -1, or the countdown otherwise. Other rows get a transparent
		 * background and, outside mode -1, a visible challenge button.
		 */
		private void bindMyRow(int position, View v, RankViewHolder holder) {
			if (position + 1 == myRank) {
				holder.challengeButton.setVisibility(View.GONE);
				v.setBackgroundResource(R.color.ca_ui_bg_rank_mine_item_color);
				if (mode == -1) {
					v.findViewById(R.id.layout_reward).setVisibility(View.VISIBLE);
					((TextView) v.findViewById(R.id.tv_reward)).setText("" + myReward);
					holder.nameText.setText(R.string.dorderex_sdk_me);
				} else {
					v.findViewById(R.id.layout_reward_countdown).setVisibility(View.VISIBLE);
					holder.countdownText.setText(CommonUtils.formatCountdown(timeToWeekly));	
				}					
			} else {
				if (mode == -1) {
					v.findViewById(R.id.layout_reward).setVisibility(View.INVISIBLE);
					holder.challengeButton.setVisibility(View.GONE);
				} else {
					holder.challengeButton.setVisibility(View.VISIBLE);	
					v.findViewById(R.id.layout_reward_countdown).setVisibility(View.GONE);
				}
				v.setBackgroundResource(android.R.color.transparent);
			}
		}

		/**
		 * A guest user only gets a click handler that dismisses this dialog. A guest target gets a
		 * message dialog. Otherwise the invite dialog opens, and this dialog closes once the
		 * challenge is sent.
		 */
		private void onChallengeClick(final Agentd.RankItem item) {
			if (iOperator.getUser().guest) {
				setClickHandler(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			} else if (item.isGuest) {
				RankDialogs.showMsgDialog(iOperator, R.string.ca_ui_can_not_challenge_guest);
			} else {
				RankDialogs.showDefaultInviteChallenge(iOperator, item.uid, item.name,
						item.avatar, item.gender, item.score, new InviteChallengeDialog.ChallengeSentListener() {
							@Override
							public void onChallengeSent() {
								dismiss();
							}
						});	
			}
		}

	}
	
	public RankDialog(IOperator operator) {
		// Default mode is -2; RankDialogs uses this constructor for a plain rank list.
		super(operator, -2);
	}
	
	public RankDialog(IOperator operator, int mode) {
		super(operator, mode);
	}

	/**
	 * 显示排行列表
	 */
	public void setRankItems(List<Agentd.RankItem> rankItems) {
		// Replaces the list, resets myRank and scans for the user's uid; if the uid appears more
		// than once, the last match wins. The adapter is set before scrollToMyRank so the list has
		// rows to select.
		this.rankItems = rankItems;		
		this.myRank = 0;
		//找到我的排名
		if (rankItems != null) {
			for (Agentd.RankItem item : this.rankItems) {
				if (item.uid == iOperator.getUser().uid) {
					this.myRank = item.rank;
				}
			}	
		}
		setAdapter(new RankListAdapter());
		//自动滚到自己所在行
		scrollToMyRank();
		refreshList();
	}
	
	/**
	 * Sets the countdown to the weekly reward, in seconds, and starts ticking.
	 */
	public void setTimeToWeekly(long timeToWeekly) {
		// The value is stored and the list refreshed before ticking is scheduled, so the first
		// visible countdown is already current.
		this.timeToWeekly = timeToWeekly;
		refreshList();
		scheduleTick();
	}

	@Override
	protected void onCountdownTick() {
		// Counts down one step per tick, for example 2, then 1, then 0. Once the value is below 1,
		// it is pinned at 0 and setState(0) is called instead of refreshList.
		if (timeToWeekly >= 1) {
			timeToWeekly--;
			refreshList();
		} else {
			timeToWeekly = 0;
			setState(0);				
		}
		listAdapter.notifyDataSetChanged();
	}

	private void scrollToMyRank() {
		// Selects the row above the user's so that their row appears second. Rank 1, or an absent
		// user (myRank 0), skips the scroll, and that short-circuit also keeps a null rankItems
		// from being read.
		if (myRank - 2 >= 0 && myRank <= rankItems.size()) {
			listView.setSelection(myRank - 2);
		}
	}

	@Override
	protected void applyRewardsAndRanks(Agentd.LCRewardsAndRankList rewardsAndRanks) {
		// When last-period ranks exist, they are the ones listed: myReward comes from the weekly
		// reward, and the current ranks are kept in rankData for showFullRank. Otherwise the
		// current ranks are listed and rankData stays as it was.
		timeToWeekly = rewardsAndRanks.timeToWeekly;
		//同时有当前排行榜和上次排行榜的信息
		//如果上次排行榜有数据
		if (!CommonUtils.isEmpty(rewardsAndRanks.lastRanks)) {
			//有返上次排行榜奖励，如果没有，就是0
			if (!CommonUtils.isEmpty(rewardsAndRanks.weeklyReward) 
					&& CommonUtils.containsKey(rewardsAndRanks.weeklyReward[0].resources, "1100")) {
				myReward = rewardsAndRanks.weeklyReward[0].resources.get("1100").intValue();
			}
			setRankItems(Arrays.asList(rewardsAndRanks.lastRanks));
			rankData = new Agentd.ACRankList();
			rankData.timeToWeekly = rewardsAndRanks.timeToWeekly;
			rankData.ranks = rewardsAndRanks.ranks;
		} else {
			setRankItems(rewardsAndRanks.ranks == null ? null : Arrays.asList(rewardsAndRanks.ranks));
		}
	}
	
	@Override
	protected void showFullRank() {
		// rankData is null when no last-period ranks were applied; showDefaultRank then opens an
		// empty list with a zero countdown.
		RankDialogs.showDefaultRank(iOperator, rankData);
	}
	
	@Override
	protected void fetchRankRewards() {
		// Requests reward info for myRank. On error, a toast is shown and the rule dialog still
		// opens with an empty response, whose zero fields fall back to the placeholders.
		requestRankInfo(myRank, new IConnectListener.OnConnectListener() {
			@Override
			public void onSuccess(Object msg) {
				Agentd.LCRankRewardList rewardList = (Agentd.LCRankRewardList) msg;
				showRankRuleDialog(rewardList);
			}

			@Override
			public void onError(String err) {
				iOperator.showToast(err);
				//显示默认的界面
				showRankRuleDialog(new Agentd.LCRankRewardList());
			}
		});
	}
	
	private void showRankRuleDialog(final Agentd.LCRankRewardList rankRewardList) {
		// The dialog may have no context by the time the request returns; nothing is shown then.
		if (getContext() == null) {
			return;
		}

		final View container = LayoutInflater.from(getContext()).inflate(R.layout.ca_ui_view_rank_rule, null);
		fillRuleView(container, rankRewardList);
		BaseDialog rankRuleDialog = new BaseDialog(iOperator) {
			
			@Override
			public View createContentView(Object... params) {
				return container;
			}
		};
		rankRuleDialog.setTitleText(getContext().getString(R.string.ca_ui_rank_rule));
		rankRuleDialog.show();
	}
	
	/**
	 * Rank 1 gets the top-rank text, and its next-reward section is hidden. Any other myRank,
	 * including 0, gets the next-rank description, which uses the placeholder when nextRank is 0.
	 */
	private void fillRuleView(View container, Agentd.LCRankRewardList response) {
		TextView tvRank = (TextView) container.findViewById(R.id.tv_rank);
		setRankText(tvRank, myRank);

		TextView tvDailyBonus = (TextView) container.findViewById(R.id.tv_daily_bonus);
		TextView tvWeeklyBonus = (TextView) container.findViewById(R.id.tv_weekly_bonus);
		if (CommonUtils.containsKey(response.dailyReward, "1100")) {
			tvDailyBonus.setText(String.valueOf(response.dailyReward.get("1100")));
		}
		if (CommonUtils.containsKey(response.weeklyReward, "1100")) {
			tvWeeklyBonus.setText(String.valueOf(response.weeklyReward.get("1100")));
		}
		
		TextView tvBetterRankDesc = (TextView) container.findViewById(R.id.tv_better_rank_desc);
		
		if (myRank != 1) {
			String strRankBonusDesc = context.getString(R.string.ca_ui_rank_reward_desc);
			if (response.nextRank != 0) {
				tvBetterRankDesc.setText(String.format(strRankBonusDesc, response.nextRank));	
			} else {
				tvBetterRankDesc.setText(String.format(strRankBonusDesc, UNKNOWN_VALUE));
			}
		} else {
			tvBetterRankDesc.setText(R.string.ca_ui_rank_top);
		}
		
		if (myRank != 1) {
			TextView tvBetterDailyBonus = (TextView) container.findViewById(R.id.tv_better_daily_bonus);
			TextView tvBetterWeeklyBonus = (TextView) container.findViewById(R.id.tv_better_weekly_bonus);
			// Both texts start as the placeholder; each is replaced only when nextRank is nonzero
			// and its map has the "1100" key.
			tvBetterDailyBonus.setText(UNKNOWN_VALUE);
			tvBetterWeeklyBonus.setText(UNKNOWN_VALUE);
			if (CommonUtils.containsKey(response.nextDailyReward, "1100") && response.nextRank != 0) {
				tvBetterDailyBonus.setText(String.valueOf(response.nextDailyReward.get("1100")));
			}
			if (CommonUtils.containsKey(response.nextWeeklyReward, "1100") && response.nextRank != 0) {
				tvBetterWeeklyBonus.setText(String.valueOf(response.nextWeeklyReward.get("1100")));
			}
		} else {
			container.findViewById(R.id.layout_next_reward).setVisibility(View.GONE);
		}
		fillRewardCountdown(container, response);
	}

	private void fillRewardCountdown(View container, Agentd.LCRankRewardList response) {
		// A rewardTime of 0 means no schedule came back, so all three rule texts show the
		// placeholder.
		if (response.rewardTime == 0) {
			setRuleTexts(container, UNKNOWN_VALUE, UNKNOWN_VALUE, UNKNOWN_VALUE);
		} else {
			int hour = CommonUtils.getHour(response.rewardTime);
			int minute = CommonUtils.getMinute(response.rewardTime);
			int day = CommonUtils.getDayOfWeek(response.rewardTime);
			
			String[] weeks = getContext().getResources().getStringArray(R.array.ca_ui_weeks);
			// Pads to two digits, so hour 9 and minute 5 give "09:05".
			DecimalFormat decimalFormat = new DecimalFormat("00");
			
			// The same weekday name fills both the season-end text and the reward text.
			setRuleTexts(container, String.format("%s:%s", decimalFormat.format(hour), decimalFormat.format(minute)), weeks[day],
					weeks[day]);
		}
	}

	/**
	 * Each rule string resource is a format string taking one argument.
	 */
	private void setRuleTexts(View container, String ruleTime, String seasonEndTime, String rewardTime) {
		TextView tvRankRules1 = (TextView) container.findViewById(R.id.tv_rank_rules_1);
		tvRankRules1.setText(String.format(getContext().getResources().getString(R.string.ca_ui_rank_rules_1), ruleTime));
		TextView tvRankRules2 = (TextView) container.findViewById(R.id.tv_rank_rules_2);
		tvRankRules2.setText(String.format(getContext().getResources().getString(R.string.ca_ui_rank_rules_2), seasonEndTime));
		TextView tvRankRules3 = (TextView) container.findViewById(R.id.tv_rank_rules_3);
		tvRankRules3.setText(String.format(getContext().getResources().getString(R.string.ca_ui_rank_rules_3), rewardTime));
	}
	
}

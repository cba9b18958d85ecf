/*
 * Provides a base for SDK widgets. Subclasses call its protected helpers to fetch challenge, user,
 * search and status data through ApiRequests using the operator inherited from BaseWidget, with a
 * listener supplied for each result. Other helpers send broadcasts that ActionReceiver delivers to
 * the game's listeners, open LBSActivity, and set up list and image views. Every constructor calls
 * initLoaders after the BaseWidget constructor, so displayOptions and imageLoader are set once
 * construction finishes.
 */
package com.dorderex.sdk.android.code;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorderex.android.common.JsonUtils;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.util.ImageLoaderUtil;
import com.dorderex.sdk.android.code.widget.BaseWidget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ChallengeWidget extends BaseWidget
{
	public ChallengeWidget(Context context)
	{
		super(context);
		initLoaders();
	}
	
	public ChallengeWidget(IOperator operator)
	{
		super(operator);
		initLoaders();
	}
	
	public ChallengeWidget(IOperator operator, int theme)
	{
		super(operator, theme);
		initLoaders();
	}
	
	private void initLoaders()
	{
		// The fields have no initializers, so these assignments are not overwritten after the
		// constructor body runs.
		displayOptions = ImageLoaderUtil.getAvatarOptions(getContext());
		imageLoader = ImageLoaderUtil.getImageLoader(getContext());
	}

	protected DisplayImageOptions displayOptions;
	protected ImageLoader imageLoader;

	/**
	 * These match genders 0 and 1 of setChallengeImage.
	 */
	protected static final int STATE_GONE = 0;
	protected static final int STATE_VISIBLE = 1;
	
	protected void requestChallengeList(IConnectListener.OnConnectListener listener)
	{
		// getChallengeList and getChallengePage are sent with the flag true, while
		// requestOnlineFriends passes false to getUserInfo.
		ApiRequests.getChallengeList(iOperator, true, listener);
	}
	
	protected void requestOnlineFriends(IConnectListener.OnConnectListener listener)
	{
		ApiRequests.getUserInfo(iOperator, false, listener);
	}
	
	protected void requestChallengePage(int page, IConnectListener.OnConnectListener listener)
	{
		ApiRequests.getChallengePage(iOperator, page, true, listener);
	}
	
	protected void setClickHandler(View.OnClickListener listener)
	{
		// Binds the listener through ViewHelper using both the operator and its current activity.
		ViewHelper.bindClickListener(iOperator, iOperator.getActivity(), listener);
	}

	protected void requestSearch(int type, int page, String keyword, IConnectListener.OnConnectListener listener)
	{
		ApiRequests.search(iOperator, true, type, page, keyword, listener);
	}
	
	protected void requestChallengeDetail(int id, IConnectListener.OnConnectListener listener)
	{
		ApiRequests.getChallengeDetail(iOperator, true, id, listener);
	}

	protected void sendChallengeRequest(int uid, int coins, String manifesto, IConnectListener.OnConnectListener listener)
	{
		ApiRequests.inviteChallenge(iOperator, true, uid, coins, manifesto, listener);
	}

	/**
	 * code 0 sends ACTION_INVITE and every other value sends ACTION_ACCEPT. challenge travels as
	 * a JSON string under "json", the key ActionReceiver reads for both actions.
	 */
	protected void sendChallengeBroadcast(int code, Object challenge)
	{
		ActionReceiver.Message message = new ActionReceiver.Message();
		Map<String, Object> extras = new HashMap<String, Object>();
		// The challenge is serialised to a String before sending because buildIntent only carries
		// String and Integer extras.
		extras.put("json", JsonUtils.toJson(challenge));
		if(code == 0)
			message.action = ActionReceiver.ACTION_INVITE;
		else
			message.action = ActionReceiver.ACTION_ACCEPT;
		
		message.extras = extras;
		ActionReceiver.sendMessage(getContext(), message);
	}

	protected void openLBSActivity(int index)
	{
		try
		{
			// The index is passed to LBSActivity under the "index" extra.
			Intent intent = new Intent(iOperator.getContext(), LBSActivity.class);
			intent.putExtra("index", index);
			// FLAG_ACTIVITY_NEW_TASK lets the operator's context start the activity even when that
			// context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			iOperator.getContext().startActivity(intent);
			// The enter animation is looked up by resource name, and 0 means no exit animation.
			// Any exception thrown while resolving it or starting the activity is caught and
			// ignored, so a failure leaves no trace.
			iOperator.getActivity().overridePendingTransition(iOperator.getResourceHelper().getAnimId("dorderex_sdk_home_in_anim"), 0);
		}
		catch (Exception e)
		{
		}
	}
	
	protected void requestChallengeStatus(int challengeId, boolean show, IConnectListener.OnConnectListener listener)
	{
		// The show flag and listener are passed straight to getChallengeStatus without checks.
		ApiRequests.getChallengeStatus(iOperator, challengeId, show, listener);
	}
	
	protected void requestHomeState(boolean show, IConnectListener.OnConnectListener listener)
	{
		ApiRequests.getHomeState(iOperator, show, listener);
	}

	/**
	 * Gender 0 hides the view, 1 shows drawable resource womanIcon and 2 shows manIcon. Any other
	 * gender leaves the view as it was. The bitmap is decoded on every call, on the calling thread.
	 */
	protected void setChallengeImage(int gender, ImageView view, int womanIcon, int manIcon)
	{
		switch (gender)
		{
			case 0:
				view.setVisibility(View.GONE);
				break;
			case 1:
				view.setVisibility(View.VISIBLE);
				view.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), womanIcon));
				break;
			case 2:
				view.setVisibility(View.VISIBLE);
				view.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), manIcon));
				break;
		}
	}
	
	protected void setChallengeList(ListView list)
	{
		// The list view is configured through ViewHelper with the operator's context.
		ViewHelper.setupListView(iOperator.getContext(), list);
	}
	
	protected void closeHome()
	{
		// ActionReceiver calls its close listener for this broadcast only when one has been set
		// and the game id matches.
		ActionReceiver.sendBroadcast(iOperator.getContext(), ActionReceiver.ACTION_HOME_CLOSE);
	}
}

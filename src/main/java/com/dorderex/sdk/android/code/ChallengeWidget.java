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
	public ChallengeWidget(Context paramContext)
	{
		super(paramContext);
		initLoaders();
	}
	
	public ChallengeWidget(IOperator operator)
	{
		super(operator);
		initLoaders();
	}
	
	public ChallengeWidget(IOperator operator, int paramInt)
	{
		super(operator, paramInt);
		initLoaders();
	}
	
	/**
	 * This runs only after the super constructor returns, so both fields are null while BaseWidget
	 * is being constructed.
	 */
	private void initLoaders()
	{
		displayOptions = ImageLoaderUtil.getAvatarOptions(getContext());
		imageLoader = ImageLoaderUtil.getImageLoader(getContext());
	}

	protected DisplayImageOptions displayOptions;
	protected ImageLoader imageLoader;

	/**
	 * These match modes 0 and 1 of setChallengeImage.
	 */
	protected static final int STATE_GONE = 0;
	protected static final int STATE_VISIBLE = 1;
	
	protected void requestChallengeList(IConnectListener.OnConnectListener listener)
	{
		ApiRequests.getChallengeList(iOperator, true, listener);
	}
	
	protected void requestOnlineFriends(IConnectListener.OnConnectListener listener)
	{
		ApiRequests.getUserInfo(iOperator, false, listener);
	}
	
	protected void requestChallengePage(int paramInt, IConnectListener.OnConnectListener listener)
	{
		ApiRequests.getChallengePage(iOperator, paramInt, true, listener);
	}
	
	protected void setClickHandler(View.OnClickListener listener)
	{
		ViewHelper.bindClickListener(iOperator, iOperator.getActivity(), listener);
	}

	protected void requestSearch(int paramInt1, int paramInt2, String paramString, IConnectListener.OnConnectListener listener)
	{
		ApiRequests.search(iOperator, true, paramInt1, paramInt2, paramString, listener);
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
	 * paramInt 0 sends ACTION_INVITE and every other value sends ACTION_ACCEPT. paramObject
	 * travels as a JSON string under "json", the key ActionReceiver reads for both actions.
	 */
	protected void sendChallengeBroadcast(int paramInt, Object paramObject)
	{
		String str;
		ActionReceiver.Message localBroadcastMessage;
		Map<String, Object> extra;
		
		localBroadcastMessage = new ActionReceiver.Message();
		extra = new HashMap<String, Object>();
		extra.put("json", JsonUtils.toJson(paramObject));
		if(paramInt == 0)
			str = ActionReceiver.ACTION_INVITE;
		else
			str = ActionReceiver.ACTION_ACCEPT;
		
		localBroadcastMessage.action = str;
		localBroadcastMessage.extras = extra;
		ActionReceiver.sendMessage(getContext(), localBroadcastMessage);
	}

	protected void openLBSActivity(int paramInt)
	{
		Intent localIntent;

		try
		{
			localIntent = new Intent(iOperator.getContext(), LBSActivity.class);
			localIntent.putExtra("index", paramInt);
			localIntent.setFlags(268435456);
			iOperator.getContext().startActivity(localIntent);
			// This must come after startActivity so it applies to this launch. Any exception in
			// this block is caught and dropped, so a failed launch returns normally.
			iOperator.getActivity().overridePendingTransition(iOperator.getResourceHelper().getAnimId("dorderex_sdk_home_in_anim"), 0);
		}
		catch (Exception localException)
		{
		}
	}
	
	protected void requestChallengeStatus(int paramInt, boolean paramBoolean, IConnectListener.OnConnectListener listener)
	{
		ApiRequests.getChallengeStatus(iOperator, paramInt, paramBoolean, listener);
	}
	
	protected void requestHomeState(boolean paramBoolean, IConnectListener.OnConnectListener listener)
	{
		ApiRequests.getHomeState(iOperator, paramBoolean, listener);
	}

	/**
	 * Mode 0 hides the view, 1 shows drawable resource paramInt2 and 2 shows paramInt3. Any other
	 * mode leaves the view as it was. The bitmap is decoded on every call, on the calling thread.
	 */
	protected void setChallengeImage(int paramInt1, ImageView view, int paramInt2, int paramInt3)
	{
		switch (paramInt1)
		{
			case 0:
				view.setVisibility(View.GONE);
				break;
			case 1:
				view.setVisibility(View.VISIBLE);
				view.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), paramInt2));
				break;
			case 2:
				view.setVisibility(View.VISIBLE);
				view.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), paramInt3));
				break;
		}
	}
	
	protected void setChallengeList(ListView list)
	{
		ViewHelper.setupListView(iOperator.getContext(), list);
	}
	
	protected void closeHome()
	{
		// ActionReceiver delivers this to its close listener for the current game.
		ActionReceiver.sendBroadcast(iOperator.getContext(), ActionReceiver.ACTION_HOME_CLOSE);
	}
}

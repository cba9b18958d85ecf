/*
 * Turns in-app broadcasts into calls on listeners that the game registers, and builds and sends
 * those broadcasts. A sender fills a Message, sendMessage turns it into an Intent stamped with the
 * SDK's game id, and onReceive drops any Intent whose id differs from the operator's before
 * choosing a branch by action. Each listener field starts null and is set through its setter; a
 * branch whose listener is unset does nothing beyond its logging and state updates. The push and
 * local-message branches also consult and update PushManager state.
 */
package com.dorderex.sdk.android.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorderex.android.common.LogUtils;
import com.dorderex.sdk.android.code.base.IOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ActionReceiver extends BroadcastReceiver
{
	/**
	 * Each action has one branch in onReceive and one entry in getActions; a new action needs both
	 * to be delivered.
	 */
	static final String ACTION_CLICK_CHALLENGE = "com.dorderex.sdk.android.code.action.click.challenge";
	static final String ACTION_HOME_CLOSE = "com.dorderex.sdk.android.code.action.home.close";
	static final String ACTION_FIND_USER = "com.dorderex.sdk.android.code.action.find.user";
	static final String ACTION_INVITE = "com.dorderex.sdk.android.code.action.invite.challenge";
	static final String ACTION_ACCEPT = "com.dorderex.sdk.android.code.action.accept.challenge";
	static final String ACTION_LOGIN_STATE_CHANGE = "com.dorderex.sdk.android.code.action.login.state.change";
	static final String ACTION_UPDATECREDITS = "com.dorderex.sdk.android.code.action.update.credit";
	static final String ACTION_RECEIVE_PUSH = "com.dorderex.sdk.android.code.action.receive.push";
	static final String ACTION_LOCAL_MESSAGE = "com.dorderex.sdk.android.code.action.local.message";
	static final String ACTION_UPDATE_USER_INFO = "com.dorderex.sdk.android.code.action.update.user.info";
	static final String ACTION_ACCEPT_MONSTER_MISSION = "com.dorderex.sdk.android.code.action.accept.monster.mission";

	private IOperator game;
	private DordeRexSDK.CAInvitedChallengeListener invitedChallengeListener;
	private DordeRexSDK.CASDKCloseListener closeListener;
	private DordeRexSDK.CAShakeSuccessListener shakeSuccessListener;
	private DordeRexSDK.CAInvitedChallengeWithUIListener invitedChallengeWithUIListener;
	private DordeRexSDK.CAAcceptChallengeWithUIListener acceptChallengeWithUIListener;
	private DordeRexSDK.CALoginStateChangedListener loginStateListener;
	private DordeRexSDK.CACoinChangeListener coinChangeListener;
	private DordeRexSDK.CAReceivePushListener receivePushListener;
	private DordeRexSDK.CAAcceptMissionListener acceptMissionListener;
	
	public ActionReceiver(IOperator game)
	{
		this.game = game;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing "game" extra reads as 0, so such an Intent is handled only when the configured
		// game id is 0 too.
		LogUtils.debug("message gameId ==" + intent.getIntExtra("game", 0));
		int gameId = intent.getIntExtra("game", 0);
		// only handle broadcasts sent for this game
		if (gameId == game.getConfig().getGameId())
		{
			if (intent.getAction().equals(ACTION_UPDATE_USER_INFO))
			{
				boolean show = intent.getBooleanExtra("show", false);
				// No listener is involved here: the broadcast only triggers a user-info request,
				// with the "show" extra defaulting to false.
				ApiRequests.getUserInfo(game, show, null);
			}
			else if (intent.getAction().equals(ACTION_CLICK_CHALLENGE))
			{
				// The id travels under the "uid" key and reads as 0 when absent; the listener
				// receives it as a challenge id.
				int challengeId = intent.getIntExtra("uid", 0);
				if (invitedChallengeListener != null)
					invitedChallengeListener.onInvited(challengeId);
			}
			else if (intent.getAction().equals(ACTION_HOME_CLOSE))
			{
				if (closeListener != null)
					closeListener.onClose();
			}
			else if (intent.getAction().equals(ACTION_FIND_USER))
			{
				if (shakeSuccessListener != null)
				{
					String result = intent.getStringExtra("res");
					shakeSuccessListener.onFind(result);
				}
			}
			else if (intent.getAction().equals(ACTION_INVITE))
			{
				if (invitedChallengeWithUIListener != null)
				{
					String json = intent.getStringExtra("json");
					invitedChallengeWithUIListener.onInvited(json);
				}
			}
			else if (intent.getAction().equals(ACTION_ACCEPT))
			{
				if (acceptChallengeWithUIListener != null)
				{
					String json = intent.getStringExtra("json");
					acceptChallengeWithUIListener.onAccepted(json);
				}
			}
			else if (intent.getAction().equals(ACTION_LOGIN_STATE_CHANGE))
			{
				if (loginStateListener != null)
				{
					// A missing "state" extra is reported as 1, not 0.
					int state = intent.getIntExtra("state", 1);
					loginStateListener.onChanged(state);
				}
			}
			else if (intent.getAction().equals(ACTION_UPDATECREDITS))
			{
				if (coinChangeListener != null)
				{
					int coins = intent.getIntExtra("credit", 0);
					coinChangeListener.onChanged(coins);
				}
			}
			else if (intent.getAction().equals(ACTION_RECEIVE_PUSH))
			{
				String id = intent.getStringExtra("id");
				// When tokenChanged returns false for this id, only a debug line is written and
				// the listener is not called.
				if(!PushManager.getInstance(game).tokenChanged(id))
				{
					LogUtils.debug("push message was sent.");
				}
				else
				{
					// clean the stored push message
					PushManager.getInstance(game).saveMessage("");
					
					LogUtils.debug("clean push message...");
		
					if (receivePushListener != null)
					{
						String type = intent.getStringExtra("type");
						String param = intent.getStringExtra("param");
						if (!TextUtils.isEmpty(param))
						{
							// Wraps a non-empty param as JSON, e.g. "42" becomes
							// {"challengeId":42}. The value is inserted unquoted, so a null or
							// empty param is passed on unchanged.
							param = String.format("{\"challengeId\":%s}", param);
						}
						receivePushListener.onReceive(type, param);
					}
				}
			}
			else if (intent.getAction().equals(ACTION_LOCAL_MESSAGE))
			{
				String tagId = intent.getStringExtra("id");
				String tag = intent.getStringExtra("tag");
				
				// The alarm is refreshed before the token check, so it happens even when the
				// listener is not called.
				PushManager.getInstance(game).refreshAlarm(tagId);
				
				LogUtils.debug("local message, tag==" + tag);
				
				if(PushManager.getInstance(game).tokenChanged(tagId) && receivePushListener != null)
				{
					if (!TextUtils.isEmpty(tag))
					{
						// A non-empty tag is quoted inside JSON, e.g. daily becomes
						// {"tag":"daily"}. The type passed to the listener is always "tag".
						tag = String.format("{\"tag\":\"%s\"}", tag);
					}
					receivePushListener.onReceive("tag", tag);
				}
			}
			else if (intent.getAction().equals(ACTION_ACCEPT_MONSTER_MISSION))
			{
				LogUtils.debug("receive accept monster mission.....");
				if (acceptMissionListener != null)
					acceptMissionListener.onAccepted();
			}
		}
	}

	/**
	 * Returns a new list on each call, holding every action that onReceive handles.
	 */
	public List<String> getActions()
	{
		ArrayList<String> list = new ArrayList<String>();
		list.add(ACTION_CLICK_CHALLENGE);
		list.add(ACTION_HOME_CLOSE);
		list.add(ACTION_FIND_USER);
		list.add(ACTION_INVITE);
		list.add(ACTION_ACCEPT);
		list.add(ACTION_LOGIN_STATE_CHANGE);
		list.add(ACTION_UPDATECREDITS);
		list.add(ACTION_RECEIVE_PUSH);
		list.add(ACTION_LOCAL_MESSAGE);
		list.add(ACTION_UPDATE_USER_INFO);
		list.add(ACTION_ACCEPT_MONSTER_MISSION);
		return list;
	}
	
	/**
	 * Each setter replaces the previous listener, and passing null switches that callback off.
	 */
	public void setInvitedChallengeListener(DordeRexSDK.CAInvitedChallengeListener listener)
	{
		this.invitedChallengeListener = listener;
	}
	
	public void setShakeSuccessListener(DordeRexSDK.CAShakeSuccessListener listener)
	{
		this.shakeSuccessListener = listener;
	}
	
	public void setCloseListener(DordeRexSDK.CASDKCloseListener listener)
	{
		this.closeListener = listener;
	}
	
	public void setInvitedChallengeWithUIListener(DordeRexSDK.CAInvitedChallengeWithUIListener listener)
	{
		this.invitedChallengeWithUIListener = listener;
	}
	
	public void setAcceptChallengeWithUIListener(DordeRexSDK.CAAcceptChallengeWithUIListener listener)
	{
		this.acceptChallengeWithUIListener = listener;
	}
	
	public void setLoginStateChangedListener(DordeRexSDK.CALoginStateChangedListener listener)
	{
		this.loginStateListener = listener;
	}
	
	public void setCoinChangeListener(DordeRexSDK.CACoinChangeListener listener)
	{
		this.coinChangeListener = listener;
	}
	
	public void setReceivePushListener(DordeRexSDK.CAReceivePushListener listener)
	{
		this.receivePushListener = listener;
	}
	
	public void setAcceptMissionListener(DordeRexSDK.CAAcceptMissionListener listener)
	{
		this.acceptMissionListener = listener;
	}

	public static void sendBroadcast(Context context, String action)
	{
		Message message = new Message();
		message.action = action;
		ActionReceiver.sendMessage(context, message);
	}

	public static void sendMessage(Context context, Message message)
	{
		if (message == null)
		{
			LogUtils.error("message is null");
		}
		else
		{
			// Logs the part of the action after "action.", e.g. ACTION_HOME_CLOSE logs
			// "home.close"; message.action must be non-null and contain "action" for this to work.
			LogUtils.debug("send broadcast action = " + message.action.substring(message.action.indexOf("action") + "action".length() + 1));
			Intent intent = buildIntent(message);
			// Setting the package limits delivery to receivers in this app's own package.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	public static Intent buildIntent(Message message)
	{
		Intent intent = new Intent();
		intent.setAction(message.action);
		// The id is taken from SdkManager rather than from an operator, and onReceive compares it
		// with game.getConfig().getGameId().
		intent.putExtra("game", SdkManager.getInstance().getGameId());

		// only String and Integer extras are carried over
		if (message.extras != null && message.extras.size() > 0)
		{
			for (Map.Entry<String, Object> extra : message.extras.entrySet())
			{
				String key = extra.getKey();
				Object value = extra.getValue();
				if (value instanceof String)
				{
					intent.putExtra(key, (String) value);
				}
				else if (value instanceof Integer)
				{
					// Values of any other type, such as Boolean or Long, are skipped silently, so
					// the receiver falls back to its default for that key.
					intent.putExtra(key, (int) value);
				}
			}
		}

		return intent;
	}

	/**
	 * action is required when sending. extras may be null or empty, in which case only the "game"
	 * extra is attached.
	 */
	public static class Message
	{
		String action;
		Map<String, Object> extras;
	}
}

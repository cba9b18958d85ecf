/*
 * Runs the players screen. On creation it sets up two tabs, registers for the invite broadcast,
 * makes itself the SdkManager's activity and fetches the player list into a PlayerAdapter. Each
 * row's challenge button opens the invite dialog, whose sent-callback sets challengeSent. The next
 * ACTION_INVITE broadcast is then passed to the game as ACTION_CLICK_CHALLENGE, and the screen
 * finishes. While resumed, accelerometer readings on the visible shake tab start one shake request
 * at a time, and its result goes to the game as ACTION_FIND_USER.
 */
package com.dorderex.sdk.android.code;

import agentd.nano.Agentd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorderex.android.code.InviteChallengeDialog;
import com.dorderex.android.code.RankDialogs;
import com.dorderex.android.common.JsonUtils;
import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.util.ImageLoaderUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The players screen (LBS), tab "index": 0 lists players from the server, each with a challenge
 * entry; 1 finds a player when the device is shaken. A challenge sent from here tells the game its
 * id and closes the screen.
 */
public class LBSActivity extends Activity implements SensorEventListener {

    /**
     * The most recent instance, set in onCreate and cleared in onDestroy only if it is still this
     * one, so destroying an older screen does not wipe a newer screen's reference.
     */
    private static LBSActivity current;

    private final SdkManager manager = SdkManager.getInstance();
    /**
     * The manager's activity as it was in onCreate, handed back in onPause.
     */
    private Activity previous;
    private SensorManager sensorManager;
    private ListView listView;
    private TextView shakeView;
    /**
     * challengeSent gates the invite receiver, and shaking keeps a second shake from starting a
     * request while one is in flight.
     */
    private boolean challengeSent, shaking;

    /**
     * The invite dialog's broadcast of the sent challenge carries its id.
     */
    private final BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Until a challenge has been sent from this screen's dialog, ACTION_INVITE broadcasts
            // are ignored.
            if (challengeSent) {
                Map<String, Object> extras = new HashMap<String, Object>();
                // The challengeId value must parse as a decimal int, or Integer.valueOf throws
                // here; it is sent under the key uid.
                extras.put("uid", Integer.valueOf(JsonUtils.getJsonValue(intent.getStringExtra("json"), "challengeId")));
                manager.send(ActionReceiver.ACTION_CLICK_CHALLENGE, extras);
                finish();
            }
        }
    };

    /**
     * Finishes the latest LBSActivity, and does nothing while current is null.
     */
    static void close() {
        if (current != null) {
            current.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        setContentView(R.layout.dorderex_sdk_lbs);
        listView = (ListView) findViewById(R.id.lv_lbs_players);
        shakeView = (TextView) findViewById(R.id.tv_lbs_shake);
        ViewHelper.setupListView(this, listView);
        findViewById(R.id.iv_lbs_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listener is set before the initial check so the chosen tab's visibility is applied;
        // an index extra of 1 checks the second button, and any other value, or none, checks the
        // first.
        RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_lbs_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The players tab shows the list and the shake tab shows the shake text; any other
                // id hides both.
                listView.setVisibility(checkedId == R.id.rb_lbs_players ? View.VISIBLE : View.GONE);
                shakeView.setVisibility(checkedId == R.id.rb_lbs_shake ? View.VISIBLE : View.GONE);
            }
        });
        ((RadioButton) tabs.getChildAt(getIntent().getIntExtra("index", 0) == 1 ? 1 : 0)).setChecked(true);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Registered here and unregistered in onDestroy, so invite broadcasts still arrive while
        // the screen is paused.
        registerReceiver(inviteReceiver, new IntentFilter(ActionReceiver.ACTION_INVITE));
        // Read before setActivity(this), so previous holds the activity that was current before
        // this screen.
        previous = manager.getActivity();
        manager.setActivity(this);
        // The list stays empty until the player list arrives; on error it stays empty and the
        // error is shown.
        ApiRequests.search(manager, true, 0, 0, "", new IConnectListener.OnConnectListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object result) {
                // The result is taken to be a List of RankItem; the cast is unchecked.
                listView.setAdapter(new PlayerAdapter((List<Agentd.RankItem>) result));
            }

            @Override
            public void onError(String error) {
                manager.showError(error);
            }
        });
    }

    /**
     * While this screen is in front, the SDK's dialogs open on it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        manager.setActivity(this);
        // The accelerometer is listened to at UI rate only between onResume and onPause.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        // Hands the SDK's dialogs back to the activity that was current when this screen was
        // created.
        manager.setActivity(previous);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(inviteReceiver);
        if (current == this) {
            current = null;
        }
    }

    /**
     * A shake (over twice gravity) on the shake tab asks the server for a player; the game gets
     * the player's JSON, whose sendDownResource is a file for that player.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Example: at rest the magnitude is about 9.81, under the threshold of about 19.61. A
        // reading of (15, 10, 5) gives about 18.7 and is ignored, while (18, 10, 5) gives about
        // 21.2 and starts a request.
        if (shaking || shakeView.getVisibility() != View.VISIBLE
                || Math.sqrt(x * x + y * y + z * z) < 2 * SensorManager.GRAVITY_EARTH) {
            return;
        }
        // Set before the request so later readings are dropped until onSuccess or onError clears
        // it.
        shaking = true;
        ApiRequests.shake(manager, true, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                shaking = false;
                Map<String, Object> extras = new HashMap<String, Object>();
                // The result is forwarded as it came; the line below reads it as a JSON string
                // with a name field.
                extras.put("res", result);
                manager.send(ActionReceiver.ACTION_FIND_USER, extras);
                shakeView.setText(getString(R.string.dorderex_sdk_lbs_found, JsonUtils.getJsonValue((String) result, "name")));
            }

            @Override
            public void onError(String error) {
                shaking = false;
                manager.showError(error);
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Rows show each player's name and avatar, and the challenge button opens the invite dialog
     * for that player.
     */
    private class PlayerAdapter extends ArrayAdapter<Agentd.RankItem> {

        PlayerAdapter(List<Agentd.RankItem> players) {
            super(LBSActivity.this, 0, players);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows keep their views, but name, avatar and click listener are set again
            // for each position, so a reused row never shows or challenges an earlier player.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.ca_ui_view_rank_list_items, parent, false);
            }
            final Agentd.RankItem player = getItem(position);
            ((TextView) view.findViewById(R.id.tv_user_name)).setText(player.name);
            ImageLoaderUtil.getImageLoader(getContext()).displayImage(player.avatar,
                    (ImageView) view.findViewById(R.id.iv_avatar), ImageLoaderUtil.getAvatarOptions(getContext()));
            view.findViewById(R.id.btn_challenge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RankDialogs.showDefaultInviteChallenge(manager, player.uid, player.name, player.avatar,
                            player.gender, player.score, new InviteChallengeDialog.ChallengeSentListener() {
                                @Override
                                public void onChallengeSent() {
                                    // Only marks that a challenge was sent; the screen acts once
                                    // the invite broadcast carrying its id arrives.
                                    challengeSent = true;
                                }
                            });
                }
            });
            return view;
        }
    }
}

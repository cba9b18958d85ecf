/*
 * Builds the recommended-games dialog. The constructor sets its layout, wires the close button and
 * requests the game list. The server's reply, a JSON array string, becomes a list of names in a
 * plain list view, and tapping row i passes the id of the array's i-th element to
 * DordeRexSDK.gotoGame. A failed request shows the error and closes the dialog.
 */
package com.dorderex.sdk.android.code;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.base.IOperator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended games (showRecommendGame): the server's games by name; a tap goes to the game.
 */
class RecommendGameWidget extends ChallengeWidget {

    RecommendGameWidget(IOperator operator) {
        super(operator);
        setContentView(R.layout.dorderex_sdk_recommend_game);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final ListView list = (ListView) findViewById(R.id.lv_games);
        ApiRequests.getGameList(operator, true, 0, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                // Each element must be an object with a string name and an int id; names keep the
                // array's order, so a list position maps straight back to its element in games.
                final JsonArray games = JsonParser.parseString((String) result).getAsJsonArray();
                List<String> names = new ArrayList<String>();
                for (JsonElement game : games) {
                    names.add(game.getAsJsonObject().get("name").getAsString());
                }
                list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DordeRexSDK.getInstance().gotoGame(games.get(position).getAsJsonObject().get("id").getAsInt());
                    }
                });
            }

            @Override
            public void onError(String error) {
                iOperator.showError(error);
                dismiss();
            }
        });
    }
}

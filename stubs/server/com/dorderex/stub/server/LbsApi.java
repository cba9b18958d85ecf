package com.dorderex.stub.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the server's players-nearby service: a shake finds another player, answered with
 * sendDownResource, the URL of a file the server puts up for that player (their card as JSON).
 */
class LbsApi {

    private final Random random = new Random();

    LbsApi(DordeRexServer server) {
        server.route("lbs/shake", true, (body, user) -> {
            List<DordeRexServer.Account> others = new ArrayList<DordeRexServer.Account>();
            for (DordeRexServer.Account account : server.accounts.values()) {
                if (account.uid != user.uid) {
                    others.add(account);
                }
            }
            if (others.isEmpty()) {
                throw new DordeRexServer.ApiException(404, "no player found");
            }
            DordeRexServer.Account found = others.get(random.nextInt(others.size()));
            JsonObject player = new JsonObject();
            player.addProperty("uid", found.uid);
            player.addProperty("name", found.name);
            player.addProperty("avatar", found.avatar);
            player.addProperty("gender", found.gender);
            String path = "/lbs/" + found.uid + ".json";
            server.serveFile(path, player.toString().getBytes(StandardCharsets.UTF_8));
            player.addProperty("sendDownResource", server.url(path));
            return player;
        });
    }
}

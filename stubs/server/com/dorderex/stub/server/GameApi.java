package com.dorderex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the DordeRex server's recommended games and SDK ads, from catalog.json's "games"
 * and "ads"; their images are the app icon, served at /images/icon.png.
 */
class GameApi {

    GameApi(DordeRexServer server) {
        try {
            server.serveFile("/images/icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        /* type 0: every game */
        server.route("game/list", false, (body, user) -> {
            int type = body.get("type").getAsInt();
            JsonArray games = new JsonArray();
            for (JsonElement game : server.catalog.getAsJsonArray("games")) {
                if (type == 0 || game.getAsJsonObject().get("type").getAsInt() == type) {
                    games.add(game);
                }
            }
            return games;
        });
        server.route("game/get", false, (body, user) -> {
            for (JsonElement game : server.catalog.getAsJsonArray("games")) {
                if (game.getAsJsonObject().get("id").getAsInt() == body.get("id").getAsInt()) {
                    return game;
                }
            }
            throw new DordeRexServer.ApiException(404, "no such game");
        });
        server.route("ad/get", false, (body, user) -> {
            JsonElement ad = server.catalog.getAsJsonObject("ads").get(body.get("positionID").getAsString());
            if (ad == null) {
                throw new DordeRexServer.ApiException(404, "no ad for this position");
            }
            return ad;
        });
    }
}

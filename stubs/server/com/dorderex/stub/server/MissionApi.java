package com.dorderex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the server's monster missions: each day offers the next mission of the catalog; a
 * timed one ("seconds") expires that long after it is offered.
 */
class MissionApi {

    MissionApi(DordeRexServer server) {
        server.route("mission/offer", true, (body, user) -> {
            JsonArray missions = server.catalog.getAsJsonArray("missions");
            long now = server.now() / 1000;
            JsonObject offer = missions.get((int) (now / 86400 % missions.size())).getAsJsonObject().deepCopy();
            if (offer.has("seconds")) {
                offer.addProperty("missionExpirationTimestamp", now + offer.remove("seconds").getAsLong());
            }
            return offer;
        });
    }
}

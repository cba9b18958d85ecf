package com.dorderex.stub.server;

import com.google.gson.JsonObject;

/**
 * Accounts at the stand-in server: guest sign-in by device id, the signed-in user.
 */
class AccountApi {

    private final DordeRexServer server;

    AccountApi(DordeRexServer server) {
        this.server = server;
        server.route("user/guest", false, this::guest);
        server.route("user/info", true, (body, user) -> user);
        server.route("time", false, (body, user) -> {
            JsonObject time = new JsonObject();
            time.addProperty("time", server.now() / 1000);
            return time;
        });
    }

    /** One guest account per device. */
    private Object guest(JsonObject body, DordeRexServer.Account none) throws Exception {
        String deviceId = body.get("deviceId").getAsString();
        for (DordeRexServer.Account account : server.accounts.values()) {
            if (account.guest && deviceId.equals(account.deviceId)) {
                return account;
            }
        }
        DordeRexServer.Account account = server.newAccount(true);
        account.deviceId = deviceId;
        account.name = "Guest" + account.uid;
        account.credit = server.catalog.get("guestCredit").getAsInt();
        return account;
    }
}

package com.dorderex.stub.server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Accounts at the stand-in server: guest sign-in by device id, register, login, logout, the
 * signed-in user and other users, credit, a key-value store per user, one free revive per user
 * per day, and a small avatar picture at /avatar.png.
 */
class AccountApi {

    private final DordeRexServer server;
    private final Map<Integer, Map<String, String>> kv = new HashMap<Integer, Map<String, String>>();
    /** The day (of server.now()) each user last took the free revive. */
    private final Map<Integer, Long> reviveDay = new HashMap<Integer, Long>();

    AccountApi(DordeRexServer server) {
        this.server = server;
        server.route("user/guest", false, this::guest);
        server.route("user/register", false, this::register);
        server.route("user/login", false, this::login);
        server.route("user/logout", true, (body, user) -> {
            user.token = UUID.randomUUID().toString();
            return true;
        });
        server.route("user/info", true, (body, user) -> user);
        server.route("user/other", false, (body, user) -> {
            JsonObject other = server.gson.toJsonTree(server.account(body.get("target").getAsInt())).getAsJsonObject();
            other.remove("token");
            return other;
        });
        server.route("credit/consume", true, this::consume);
        server.route("kv/set", true, (body, user) -> {
            values(user).put(body.get("key").getAsString(), body.get("value").getAsString());
            return true;
        });
        server.route("kv/get", true, (body, user) -> {
            String value = values(user).get(body.get("key").getAsString());
            return value == null ? "" : value;
        });
        server.route("revive/used", true, (body, user) -> usedRevive(user));
        server.route("revive/mark", true, (body, user) -> {
            if (usedRevive(user)) {
                throw new DordeRexServer.ApiException(409, "the free revive is used today");
            }
            reviveDay.put(user.uid, today());
            return true;
        });
        server.route("time", false, (body, user) -> {
            JsonObject time = new JsonObject();
            time.addProperty("time", server.now() / 1000);
            return time;
        });
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
            server.serveFile("/avatar.png", png.toByteArray());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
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
        account.avatar = server.url("/avatar.png");
        return account;
    }

    private DordeRexServer.Account named(String name) {
        for (DordeRexServer.Account account : server.accounts.values()) {
            if (!account.guest && name.equals(account.name)) {
                return account;
            }
        }
        return null;
    }

    private Object register(JsonObject body, DordeRexServer.Account none) throws Exception {
        String name = body.get("name").getAsString();
        if (named(name) != null) {
            throw new DordeRexServer.ApiException(409, "the name is taken");
        }
        DordeRexServer.Account account = server.newAccount(false);
        account.name = name;
        account.password = body.get("password").getAsString();
        account.credit = server.catalog.get("guestCredit").getAsInt();
        account.avatar = server.url("/avatar.png");
        return account;
    }

    private Object login(JsonObject body, DordeRexServer.Account none) throws Exception {
        DordeRexServer.Account account = named(body.get("name").getAsString());
        if (account == null || !account.password.equals(body.get("password").getAsString())) {
            throw new DordeRexServer.ApiException(403, "wrong name or password");
        }
        return account;
    }

    /** Takes a positive amount from the balance, never past it; answers the new balance. */
    private Object consume(JsonObject body, DordeRexServer.Account user) throws Exception {
        int credit = body.get("credit").getAsInt();
        if (credit <= 0 || credit > user.credit) {
            throw new DordeRexServer.ApiException(402, credit <= 0 ? "bad amount" : "not enough credit");
        }
        user.credit -= credit;
        JsonObject answer = new JsonObject();
        answer.addProperty("credit", user.credit);
        return answer;
    }

    private Map<String, String> values(DordeRexServer.Account user) {
        return kv.computeIfAbsent(user.uid, uid -> new HashMap<String, String>());
    }

    private boolean usedRevive(DordeRexServer.Account user) {
        return Long.valueOf(today()).equals(reviveDay.get(user.uid));
    }

    private long today() {
        return server.now() / (24 * 3600 * 1000L);
    }
}

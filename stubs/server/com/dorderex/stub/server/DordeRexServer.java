package com.dorderex.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the DordeRex server: a small HTTP server on 127.0.0.1 with its state in memory and
 * its catalog (rewards, games, ads, missions, products) in catalog.json beside this file. Each
 * endpoint is a POST of JSON answered by {"code":0,"data":…} or {"code":N,"msg":"…"}, after a season
 * that ended is closed; GET serves the files put up with serveFile. Its settings (season length, challenge timeout) and clock are
 * fields a test may set.
 */
public class DordeRexServer {

    public static final int PORT = 18080;

    /** An answer that refuses the call. */
    public static class ApiException extends Exception {
        final int code;

        public ApiException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One endpoint; user is null for calls that need no session. */
    public interface Route {
        Object handle(JsonObject body, Account user) throws Exception;
    }

    /** A player. password stays on the server. */
    public static class Account extends com.dorderex.sdk.android.code.model.User {
        transient String password;
        transient String deviceId;
    }

    private static DordeRexServer running;

    public final Gson gson = new Gson();
    public final JsonObject catalog;
    public final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    /** Each player's best submitted score (challenges and ranks read it). */
    public final Map<Integer, Integer> bestScores = new HashMap<Integer, Integer>();
    /** Season length and pending-challenge timeout, in seconds. */
    public long seasonSeconds = 7 * 24 * 3600;
    public long challengeTimeoutSeconds = 24 * 3600;
    /** Added to the wall clock, so a test can move time on. */
    public long clockOffsetMillis;
    public int nextUid = 1000;

    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, Boolean> needsUser = new HashMap<String, Boolean>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final HttpServer http;

    /** The server for this JVM, started once, its state new on every call. */
    public static synchronized DordeRexServer start() throws IOException {
        if (running == null) {
            running = new DordeRexServer();
        }
        running.reset();
        return running;
    }

    private DordeRexServer() throws IOException {
        catalog = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/catalog.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create();
        // another build on this machine may hold the port for a while
        for (int tries = 0; ; tries++) {
            try {
                http.bind(new InetSocketAddress("127.0.0.1", PORT), 0);
                break;
            } catch (java.net.BindException e) {
                if (tries == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
        http.createContext("/", this::serve);
        http.start();
    }

    /** Forgets all players and state; the endpoints are registered anew. */
    public synchronized void reset() {
        routes.clear();
        accounts.clear();
        bestScores.clear();
        files.clear();
        seasonSeconds = 7 * 24 * 3600;
        challengeTimeoutSeconds = 24 * 3600;
        clockOffsetMillis = 0;
        new AccountApi(this);
        new LbsApi(this);
        new MissionApi(this);
        new PayApi(this);
        new GameApi(this);
        new ChallengeApi(this);
        new RankApi(this);
    }

    public long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    public void route(String endpoint, boolean withUser, Route route) {
        routes.put(endpoint, route);
        needsUser.put(endpoint, withUser);
    }

    public void serveFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + PORT + path;
    }

    public Account account(int uid) throws ApiException {
        Account account = accounts.get(uid);
        if (account == null) {
            throw new ApiException(404, "no such user");
        }
        return account;
    }

    public Account newAccount(boolean guest) {
        Account account = new Account();
        account.uid = nextUid++;
        account.guest = guest;
        account.token = java.util.UUID.randomUUID().toString();
        accounts.put(account.uid, account);
        return account;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        if ("GET".equals(exchange.getRequestMethod())) {
            out = files.get(path);
            if (out == null) {
                status = 404;
                out = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } else {
            out = answer(path.substring(1), read(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    private synchronized String answer(String endpoint, String text) {
        JsonObject answer = new JsonObject();
        try {
            Route route = routes.get(endpoint);
            if (route == null) {
                throw new ApiException(404, "unknown call " + endpoint);
            }
            JsonObject body = JsonParser.parseString(text).getAsJsonObject();
            RankApi.current.roll();
            Account user = null;
            if (needsUser.get(endpoint)) {
                user = accounts.get(body.has("uid") ? body.get("uid").getAsInt() : 0);
                if (user == null || !body.has("token") || !user.token.equals(body.get("token").getAsString())) {
                    throw new ApiException(401, "not signed in");
                }
            }
            JsonElement data = gson.toJsonTree(route.handle(body, user));
            answer.addProperty("code", 0);
            answer.add("data", data);
        } catch (ApiException e) {
            answer.addProperty("code", e.code);
            answer.addProperty("msg", e.getMessage());
        } catch (Exception e) {
            answer.addProperty("code", 400);
            answer.addProperty("msg", "bad request: " + e);
        }
        return answer.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}

package com.dorderex.stub.server;

import agentd.nano.Agentd;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Challenges at the stand-in server: an invite takes the stake from the challenger and carries
 * their best score; the target accepts (staking as much; an accepted, undecided challenge can be
 * started again without a second stake), and their next submitted score decides
 * it (higher wins, the winner takes both stakes); an undecided challenge times out after
 * challengeTimeoutSeconds (checked on every call) and the stakes go back. Histories are answered
 * as the asking player sees them. Also recent opponents, recommended targets, player search and
 * the user center's state.
 */
class ChallengeApi {

    private static final int PAGE = 20;

    private static class Challenge {
        int id, from, to, stake, fromScore, toScore, winner;
        String manifesto;
        long created;
        boolean accepted, timedOut;
    }

    private final DordeRexServer server;
    private final List<Challenge> challenges = new ArrayList<Challenge>();

    ChallengeApi(DordeRexServer server) {
        this.server = server;
        route("challenge/invite", this::invite);
        route("challenge/detail", this::accept);
        route("challenge/submit", this::submit);
        route("challenge/list", (body, user) -> history(user, 0, Integer.MAX_VALUE));
        route("challenge/page", (body, user) -> history(user, body.get("page").getAsInt() * PAGE, PAGE));
        route("challenge/status", (body, user) -> view(find(body, user), user));
        route("challenge/info", (body, user) -> {
            Agentd.LCChallengeInfoGet info = new Agentd.LCChallengeInfoGet();
            info.info = view(find(body, user), user);
            return info;
        });
        route("challenge/interacts", this::interacts);
        route("challenge/recommend", this::recommend);
        route("user/search", this::search);
        route("home/state", this::home);
    }

    /** Every call first times out what ran out. */
    private void route(String endpoint, DordeRexServer.Route route) {
        server.route(endpoint, true, (body, user) -> {
            expire();
            return route.handle(body, user);
        });
    }

    private void expire() {
        for (Challenge c : challenges) {
            if (c.winner == 0 && !c.timedOut && server.now() >= deadline(c)) {
                c.timedOut = true;
                server.accounts.get(c.from).credit += c.stake;
                if (c.accepted) {
                    server.accounts.get(c.to).credit += c.stake;
                }
            }
        }
    }

    private long deadline(Challenge c) {
        return c.created + server.challengeTimeoutSeconds * 1000;
    }

    private int best(int uid) {
        Integer best = server.bestScores.get(uid);
        return best == null ? 0 : best;
    }

    private Object invite(JsonObject body, DordeRexServer.Account user) throws Exception {
        DordeRexServer.Account target = server.account(body.get("target").getAsInt());
        if (target.uid == user.uid) {
            throw new DordeRexServer.ApiException(400, "you cannot challenge yourself");
        }
        int stake = Math.max(0, body.get("stake").getAsInt());
        if (stake > user.credit) {
            throw new DordeRexServer.ApiException(402, "not enough credit");
        }
        user.credit -= stake;
        Challenge c = new Challenge();
        c.id = challenges.size() + 1;
        c.from = user.uid;
        c.to = target.uid;
        c.stake = stake;
        c.fromScore = best(user.uid);
        c.manifesto = body.has("manifesto") ? body.get("manifesto").getAsString() : "";
        c.created = server.now();
        challenges.add(c);
        return view(c, user);
    }

    private Object accept(JsonObject body, DordeRexServer.Account user) throws Exception {
        Challenge c = find(body, user);
        if (c.to != user.uid) {
            throw new DordeRexServer.ApiException(403, "only the challenged player can accept");
        }
        if (c.winner != 0 || c.timedOut) {
            throw new DordeRexServer.ApiException(409, "the challenge is no longer open");
        }
        if (!c.accepted) {
            if (c.stake > user.credit) {
                throw new DordeRexServer.ApiException(402, "not enough credit");
            }
            user.credit -= c.stake;
            c.accepted = true;
        }
        return view(c, user);
    }

    /** Keeps the best score, ranks the score and decides the challenges this player accepted. */
    private Object submit(JsonObject body, DordeRexServer.Account user) {
        int score = body.get("score").getAsInt();
        server.bestScores.put(user.uid, Math.max(score, best(user.uid)));
        RankApi.current.submit(user, score);
        JsonArray decided = new JsonArray();
        for (Challenge c : challenges) {
            if (c.to == user.uid && c.accepted && c.winner == 0 && !c.timedOut) {
                c.toScore = score;
                c.winner = score > c.fromScore ? c.to : c.from;
                server.accounts.get(c.winner).credit += 2 * c.stake;
                decided.add(server.gson.toJsonTree(view(c, user)));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("score", score);
        answer.addProperty("best", best(user.uid));
        answer.addProperty("credit", user.credit);
        answer.add("challenges", decided);
        return answer;
    }

    private Challenge find(JsonObject body, DordeRexServer.Account user) throws Exception {
        int id = body.get("challengeId").getAsInt();
        if (id < 1 || id > challenges.size()
                || challenges.get(id - 1).from != user.uid && challenges.get(id - 1).to != user.uid) {
            throw new DordeRexServer.ApiException(404, "no such challenge");
        }
        return challenges.get(id - 1);
    }

    /** The challenge as the viewer sees it. */
    private Agentd.ACChallengeHistory view(Challenge c, DordeRexServer.Account viewer) {
        boolean mine = c.from == viewer.uid;
        DordeRexServer.Account other = server.accounts.get(mine ? c.to : c.from);
        Agentd.ACChallengeHistory h = new Agentd.ACChallengeHistory();
        h.challengeId = c.id;
        h.challenger = mine;
        h.status = c.timedOut ? 3 : c.winner == 0 ? 0 : c.winner == viewer.uid ? 1 : 2;
        h.oneselfScore = mine ? c.fromScore : c.toScore;
        h.targetScore = mine ? c.toScore : c.fromScore;
        h.target = other.uid;
        h.nickname = other.name;
        h.icon = other.avatar;
        h.stake = c.stake;
        h.manifesto = c.manifesto;
        h.remainingTime = h.status == 0 ? Math.max(0, (deadline(c) - server.now()) / 1000) : 0;
        return h;
    }

    /** The player's challenges, newest first. */
    private List<Agentd.ACChallengeHistory> history(DordeRexServer.Account user, int skip, int count) {
        List<Agentd.ACChallengeHistory> list = new ArrayList<Agentd.ACChallengeHistory>();
        for (int i = challenges.size() - 1; i >= 0 && list.size() < count; i--) {
            Challenge c = challenges.get(i);
            if ((c.from == user.uid || c.to == user.uid) && skip-- <= 0) {
                list.add(view(c, user));
            }
        }
        return list;
    }

    /** Recent opponents, newest first, each once. */
    private Object interacts(JsonObject body, DordeRexServer.Account user) {
        Map<Integer, Agentd.LCChallengeInteract> seen = new LinkedHashMap<Integer, Agentd.LCChallengeInteract>();
        for (Agentd.ACChallengeHistory h : history(user, 0, Integer.MAX_VALUE)) {
            if (!seen.containsKey(h.target)) {
                DordeRexServer.Account other = server.accounts.get(h.target);
                Agentd.LCChallengeInteract interact = new Agentd.LCChallengeInteract();
                interact.target = other.uid;
                interact.name = other.name;
                interact.avatar = other.avatar;
                interact.gender = other.gender;
                seen.put(other.uid, interact);
            }
        }
        return new ArrayList<Agentd.LCChallengeInteract>(seen.values());
    }

    /** Signed-up players other than me whose best score is nearest mine. */
    private Object recommend(JsonObject body, DordeRexServer.Account user) {
        List<Agentd.RankItem> players = new ArrayList<Agentd.RankItem>();
        for (DordeRexServer.Account account : server.accounts.values()) {
            if (!account.guest && account.uid != user.uid) {
                players.add(player(account));
            }
        }
        int mine = best(user.uid);
        players.sort((a, b) -> Math.abs(a.score - mine) - Math.abs(b.score - mine));
        return players.subList(0, Math.min(5, players.size()));
    }

    /** A page of the other players whose name holds the keyword. */
    private Object search(JsonObject body, DordeRexServer.Account user) {
        String keyword = body.has("keyword") && !body.get("keyword").isJsonNull()
                ? body.get("keyword").getAsString().toLowerCase() : "";
        int skip = body.get("page").getAsInt() * PAGE;
        List<Agentd.RankItem> players = new ArrayList<Agentd.RankItem>();
        for (DordeRexServer.Account account : server.accounts.values()) {
            if (account.uid != user.uid && String.valueOf(account.name).toLowerCase().contains(keyword)
                    && players.size() < PAGE && skip-- <= 0) {
                players.add(player(account));
            }
        }
        return players;
    }

    private Agentd.RankItem player(DordeRexServer.Account account) {
        Agentd.RankItem item = new Agentd.RankItem();
        item.uid = account.uid;
        item.name = account.name;
        item.avatar = account.avatar;
        item.gender = account.gender;
        item.score = best(account.uid);
        item.isGuest = account.guest;
        return item;
    }

    /** What the user center shows: the user and the count of challenges waiting for their answer. */
    private Object home(JsonObject body, DordeRexServer.Account user) {
        int pending = 0;
        for (Challenge c : challenges) {
            if (c.to == user.uid && !c.accepted && !c.timedOut) {
                pending++;
            }
        }
        JsonObject state = new JsonObject();
        state.add("user", server.gson.toJsonTree(user));
        state.addProperty("challenges", pending);
        return state;
    }
}

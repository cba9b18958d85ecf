package com.dorderex.stub.server;

import agentd.nano.Agentd;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the DordeRex server's ranks: each player's best score of the current season,
 * best first (ties: the lower uid), paged. A season lasts server.seasonSeconds; the first call to
 * the server after it ended closes it: its final ranks become lastRanks and each ranked player is
 * owed the weekly reward of the catalog's "rankRewards" table (entries best first, each covering
 * the ranks up to "upTo", with "daily" and "weekly" resources, "1100" = credit), unclaimed until
 * drawn.
 * rank/take answers last season's results to a player while their reward is unclaimed, and pays it.
 */
public class RankApi {

    private static final int PAGE = 20;

    /** The running server's; a score submitted elsewhere (challenge/submit) goes to submit. */
    public static RankApi current;

    private final DordeRexServer server;
    private final Map<Integer, Integer> scores = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> unclaimed = new HashMap<Integer, Integer>();
    private List<Agentd.RankItem> lastRanks = new ArrayList<Agentd.RankItem>();
    private long seasonStart;

    RankApi(DordeRexServer server) {
        this.server = server;
        current = this;
        seasonStart = server.now();
        server.route("rank/list", true, this::list);
        server.route("rank/reward", true, (body, user) -> reward(body.get("rank").getAsInt()));
        server.route("rank/draw", true, (body, user) -> draw(user));
        server.route("rank/take", true, this::take);
    }

    /** Keeps the player's best score of this season. */
    public void submit(DordeRexServer.Account user, int score) {
        roll();
        scores.merge(user.uid, score, Math::max);
    }

    private long seasonEnd() {
        return seasonStart + server.seasonSeconds * 1000;
    }

    /** Closes the season that ended. */
    void roll() {
        long now = server.now(), length = server.seasonSeconds * 1000;
        if (now < seasonEnd()) {
            return;
        }
        lastRanks = ranks();
        for (Agentd.RankItem item : lastRanks) {
            int credit = credit(tier(item.rank), "weekly");
            if (credit > 0) {
                unclaimed.merge(item.uid, credit, Integer::sum);
                server.accounts.get(item.uid).unclaimedReward = true;
            }
        }
        scores.clear();
        seasonStart += (now - seasonStart) / length * length;
    }

    private List<Agentd.RankItem> ranks() {
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<Map.Entry<Integer, Integer>>(scores.entrySet());
        entries.sort(Map.Entry.<Integer, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        List<Agentd.RankItem> ranks = new ArrayList<Agentd.RankItem>();
        for (Map.Entry<Integer, Integer> entry : entries) {
            DordeRexServer.Account account = server.accounts.get(entry.getKey());
            Agentd.RankItem item = new Agentd.RankItem();
            item.uid = account.uid;
            item.rank = ranks.size() + 1;
            item.name = account.name;
            item.avatar = account.avatar;
            item.gender = account.gender;
            item.score = entry.getValue();
            item.isGuest = account.guest;
            ranks.add(item);
        }
        return ranks;
    }

    private long timeToWeekly() {
        return (seasonEnd() - server.now()) / 1000;
    }

    /** A page (from 0) of the ranks: ranks, hasNext, timeToWeekly and the asker's unclaimedReward. */
    private Object list(JsonObject body, DordeRexServer.Account user) {
        List<Agentd.RankItem> ranks = ranks();
        int from = Math.min((body.has("page") ? body.get("page").getAsInt() : 0) * PAGE, ranks.size());
        int to = Math.min(from + PAGE, ranks.size());
        JsonObject answer = new JsonObject();
        answer.add("ranks", server.gson.toJsonTree(ranks.subList(from, to)));
        answer.addProperty("hasNext", to < ranks.size());
        answer.addProperty("timeToWeekly", timeToWeekly());
        answer.addProperty("unclaimedReward", user.unclaimedReward);
        return answer;
    }

    /** The table entry covering rank; null for none (0 is unranked). */
    private JsonObject tier(int rank) {
        for (JsonElement entry : server.catalog.getAsJsonArray("rankRewards")) {
            if (rank > 0 && rank <= entry.getAsJsonObject().get("upTo").getAsInt()) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    private int credit(JsonObject tier, String kind) {
        return tier == null || !tier.getAsJsonObject(kind).has("1100") ? 0 : tier.getAsJsonObject(kind).get("1100").getAsInt();
    }

    private Map<String, Integer> resources(JsonObject tier, String kind) {
        return tier == null ? null : server.gson.fromJson(tier.get(kind), new TypeToken<Map<String, Integer>>() {
        }.getType());
    }

    /** The rewards of rank, and of the nearest better rank that pays more (nextRank 0: none). */
    private Agentd.LCRankRewardList reward(int rank) {
        JsonObject mine = tier(rank), better = null;
        for (JsonElement entry : server.catalog.getAsJsonArray("rankRewards")) {
            JsonObject tier = entry.getAsJsonObject();
            if ((rank <= 0 || tier.get("upTo").getAsInt() < rank)
                    && credit(tier, "daily") + credit(tier, "weekly") > credit(mine, "daily") + credit(mine, "weekly")) {
                better = tier;
            }
        }
        Agentd.LCRankRewardList answer = new Agentd.LCRankRewardList();
        answer.dailyReward = resources(mine, "daily");
        answer.weeklyReward = resources(mine, "weekly");
        answer.nextRank = better == null ? 0 : better.get("upTo").getAsInt();
        answer.nextDailyReward = resources(better, "daily");
        answer.nextWeeklyReward = resources(better, "weekly");
        answer.rewardTime = seasonEnd() / 1000;
        return answer;
    }

    /** Pays the unclaimed reward once: answers the new credit and the reward. */
    private Object draw(DordeRexServer.Account user) throws Exception {
        Integer credit = unclaimed.remove(user.uid);
        if (credit == null) {
            throw new DordeRexServer.ApiException(409, "no reward to draw");
        }
        user.credit += credit;
        user.unclaimedReward = false;
        JsonObject answer = new JsonObject();
        answer.addProperty("credit", user.credit);
        answer.add("reward", server.gson.toJsonTree(Collections.singletonMap("1100", credit)));
        return answer;
    }

    /** The current ranks; with an unclaimed reward also last season's ranks and that reward, then paid. */
    private Object take(JsonObject body, DordeRexServer.Account user) throws Exception {
        List<Agentd.RankItem> ranks = ranks();
        Agentd.LCRewardsAndRankList answer = new Agentd.LCRewardsAndRankList();
        answer.ranks = ranks.subList(0, Math.min(PAGE, ranks.size())).toArray(new Agentd.RankItem[0]);
        answer.timeToWeekly = timeToWeekly();
        if (unclaimed.containsKey(user.uid)) {
            answer.lastRanks = lastRanks.toArray(new Agentd.RankItem[0]);
            answer.weeklyReward = new Agentd.Reward[]{new Agentd.Reward()};
            answer.weeklyReward[0].resources = Collections.singletonMap("1100", unclaimed.get(user.uid));
            draw(user);
        }
        return answer;
    }
}

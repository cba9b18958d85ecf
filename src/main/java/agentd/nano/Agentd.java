/*
 * Plain data classes with public fields and no logic, holding the server's answers: rank entries
 * and rank lists, rewards keyed by resource id, challenge records and the players for the
 * quick-challenge slots. The outer class only groups the nested types and cannot be instantiated;
 * the types nest each other, so RankItem fills both rank lists and ACChallengeHistory sits inside
 * LCChallengeInfoGet.
 */
package agentd.nano;

import java.util.Map;

/**
 * The server's answer types, as the SDK reads them.
 */
public final class Agentd {

    private Agentd() {
    }

    public static class RankItem {
        public int uid;
        public int rank;
        public String name;
        public String avatar;
        public int gender;
        public int score;
        public boolean isGuest;
    }

    public static class ACRankList {
        public RankItem[] ranks;
        public long timeToWeekly;
    }

    /** Resources keyed by id: "1100" is credit. */
    public static class Reward {
        public Map<String, Integer> resources;
    }

    public static class LCRewardsAndRankList {
        public RankItem[] ranks;
        /**
         * Last season's ranks; when this array is non-empty the challenge dialog switches to mode
         * -1.
         */
        public RankItem[] lastRanks;
        /**
         * One Reward per entry, each a map from resource id to amount.
         */
        public Reward[] weeklyReward;
        public long timeToWeekly;
    }

    public static class LCRankRewardList {
        public Map<String, Integer> dailyReward;
        public Map<String, Integer> weeklyReward;
        /**
         * The next better rank, whose rewards the two next maps give.
         */
        public int nextRank;
        public Map<String, Integer> nextDailyReward;
        public Map<String, Integer> nextWeeklyReward;
        public long rewardTime;
    }

    /** status: 0 pending, 1 won, 2 lost, 3 timed out; remainingTime in seconds. */
    public static class ACChallengeHistory {
        public int challengeId;
        public boolean challenger;
        public int status;
        public int oneselfScore;
        public int targetScore;
        public int target;
        public String nickname;
        public String icon;
        public int stake;
        public String manifesto;
        public long remainingTime;
    }

    public static class LCChallengeInfoGet {
        public ACChallengeHistory info;
    }

    public static class LCChallengeInteract {
        public int target;
        public String name;
        public String avatar;
        public int gender;
    }
}

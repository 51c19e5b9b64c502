/*
 * Gson maps the answer into local and global Boards. Each Board has daily and weekly Ranks, and
 * each Ranks holds a ranklist and the user's Userinfo. Any level may be null when its key is
 * absent, except ranklist, which starts as an empty list.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sabkuchfresh.feed.models.FeedCommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The referral leaderboard: local (the user's city) and global boards, each daily and weekly.
 */
public class LeaderboardResponse extends FeedCommonResponse {
    @SerializedName("local")
    @Expose
    private Board local;
    @SerializedName("global")
    @Expose
    private Board global;

    public Board getLocal() {
        return local;
    }

    public Board getGlobal() {
        return global;
    }

    public static class Board {
        @SerializedName("daily")
        @Expose
        private Ranks daily;
        @SerializedName("weekly")
        @Expose
        private Ranks weekly;

        public Ranks getDaily() {
            return daily;
        }

        public Ranks getWeekly() {
            return weekly;
        }
    }

    /** The top ranks of a period and the user's own. */
    public static class Ranks {
        /**
         * Starts empty, so a missing key yields no rows rather than null; an explicit JSON null
         * still replaces it.
         */
        @SerializedName("ranklist")
        @Expose
        private List<Ranklist> ranklist = new ArrayList<>();
        @SerializedName("userinfo")
        @Expose
        private Userinfo userinfo;

        public List<Ranklist> getRanklist() {
            return ranklist;
        }

        public Userinfo getUserinfo() {
            return userinfo;
        }
    }

    /** The user's rank (negative: not ranked) and downloads. */
    public static class Userinfo {
        /**
         * Boxed, so an absent rank or downloads stays null rather than 0, and unboxing it would
         * throw.
         */
        @SerializedName("rank")
        @Expose
        private Integer rank;
        @SerializedName("downloads")
        @Expose
        private Integer downloads;

        public Integer getRank() {
            return rank;
        }

        public Integer getDownloads() {
            return downloads;
        }
    }
}

/*
 * Returns a page of UserRank rows plus rank_info for the signed-in user. UserRank carries each
 * user's rank, contribution and follow state; RankInfo carries the same numbers for one user, with
 * rank_status added.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A ranking of users and the signed-in user's own place in it.
 */
public class UserRankResult extends MJBaseRespRc {
    public ArrayList<UserRank> rank_list;
    public RankInfo rank_info;
    /**
     * Sent back with the next request to continue the ranking.
     */
    public String page_cursor;

    public static class UserRank implements Serializable {
        public long sns_id;
        public String nick;
        public String face;
        public int rank;
        public int contribution;
        public int offical_type;
        public boolean is_concern;
        public boolean is_followed;
    }

    public static class RankInfo implements Serializable {
        public long sns_id;
        public String nick;
        public String face;
        public int rank;
        /** 0: not ranked yet. */
        public int rank_status;
        public int contribution;
    }
}

/*
 * Parses the correct/rank answer into the user's own counts and score, the parent city name and
 * one page of ranked users.
 */
package com.dradenix.http.wcr;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Answer of the contribution rank: the user's own counts and score, the city's name and one page
 * of the ranked users.
 */
public class WeatherCorrectRankResp extends MJBaseRespRc {
    public String parent_city_name;
    public CorrectInfo user_info;
    public List<RankInfo> list;

    public static class CorrectInfo {
        public long score;
        public int correct_num;
        public int photo_correct_num;
        public int adopt_num;
    }

    /**
     * One ranked user with the place and score the server gives it.
     */
    public static class RankInfo {
        public String sns_id;
        public String nick_name;
        public String head_portrait;
        public int rank;
        public long score;
        /** 5 marks an entry shown as the list's footer. */
        public int itemType;
    }
}

/*
 * Holds a list of inner Vote entries, each a two-sided poll with per-side counts, percentages and
 * names.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class TopicVote extends MJBaseRespRc{

    public ArrayList<Vote> list = new ArrayList<>();

    public class Vote{
        public String id;
        public String topic_id;
        public String name; //选项
        public int vote_type;
        public String ask_name; //投票问题
        /**
         * Counts and percentages are stored as given; nothing here derives red_percent or
         * blue_percent from red_count, blue_count or total_count.
         */
        public int red_count;
        public int blue_count;
        public int total_count; //总投票数
        public int red_percent; //红色百分比
        public int blue_percent;
        public String red_name;
        public String blue_name;
        public boolean is_vote;
    }
}

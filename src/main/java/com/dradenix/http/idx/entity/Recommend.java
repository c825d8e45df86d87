/*
 * Response entity listing live index entries, each with an id, description, level, day type and
 * recommendation strings; both lists start empty, so they are non-null until replaced.
 */
package com.dradenix.http.idx.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class Recommend extends MJBaseRespRc {
    public ArrayList<RecommendDetail> live_index_list = new ArrayList<>();

    public class RecommendDetail {
        public long live_index_id;

        public String live_index_desc;

        public int live_index_level;

        public int day_type;

        public ArrayList<String> recommend_list = new ArrayList<>();

    }

}

/*
 * Response extending MJBaseRespRc with a list of rank categories, each with an id, title, image
 * URLs and update time.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;
import java.util.List;

public class RankCategoryResp extends MJBaseRespRc {
    public static class Category {
        public int photo_rank_id;
        public String title;
        public String face_url;
        public String back_ground_url;
        public String update_time;
    }

    /**
     * Final and created empty, so the reference is never null.
     */
    public final List<Category> photo_rank_list = new ArrayList<>();
}

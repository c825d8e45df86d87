/*
 * Describes one promotion in detail: title, participant and publication counts, start and end
 * time, banner, provider info and rules. It also carries the award-winning works, the award
 * definitions and a list of hot pictures, plus whether the promotion is an activity work.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class PromotionDetailResult extends MJBaseRespRc {

    public Detail activity_detail;
    public boolean is_activity_work;
    public List<WinAwardAuthor> award_picture_list;
    public List<Award> award_list;
    public List<WaterFallPicture> picture_hot_list;

    /**
     * Each award has an image with its size, a title and a level string.
     */
    public class Award {
        public String url;
        public String title;
        public int width;
        public int height;
        public String level;
    }

    public class Detail {
        public String title;
        public int participant_num;
        public int publication_num;
        public long start_time;
        public long end_time;
        public String banner_url;
        public int banner_width;
        public int banner_height;
        public String provider_h5;
        public String provider_desc;
        public List<String> rule_list;
        public String next_title;
        public long id;
    }
}

/*
 * Wraps the detail of a single feed item: one FeedResBean with its text, counts, praise state,
 * media sizes and category, plus optional video client info.
 */
package com.dradenix.http.fdsapi.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class FeedDetails extends MJBaseRespRc {
    /**
     * Null until assigned, since it has no initializer. Callers reach the item's details through
     * it.
     */
    public FeedResBean feedResBean;

    public class FeedResBean {
        public long feed_id;
        public String feed_title;
        public String feed_desc;
        public int praise_number;
        public int trample_number;
        public int comment_number;
        public String time;
        public int feed_type;
        public int icon_height;
        public String icon_url;
        public int icon_width;
        public boolean is_praise;
        public boolean is_down;
        public FeedExpand feedExpand;
        public String source;
        public long publish_time;
        public String full_feed_url;
        public String full_icon_url;
        /**
         * Kept as text beside the parsed feedExpand object. The two are separate fields, and
         * nothing here keeps them in step.
         */
        public String feed_expand;
        public String feed_url;
        public int feed_category;
        public int general_type;
        public int favour_number;
        public String banner_url;
        public int banner_width;
        public int banner_height;
        public int browse_number;
        public int against_number;
        public int category_id;
        public String category_name;
        public int bottom_channel_flag;

        /**
         * Refers to VideoClientInfo, which sits beside FeedResBean as an inner class of
         * FeedDetails rather than inside it.
         */
        public VideoClientInfo video_info;
    }

    public class VideoClientInfo {
        public String package_str;
        public String download_url;
        public String desc;
    }
}

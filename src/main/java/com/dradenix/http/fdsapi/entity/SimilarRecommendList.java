/*
 * Response carrying a list of recommended feed Items. Each Item has text, counts, icon, banner and
 * image details, a nested Expand block, and string fields such as rec_json and click_parameter.
 */
package com.dradenix.http.fdsapi.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.ArrayList;

public class SimilarRecommendList extends MJBaseRespRc {


    /**
     * Starts as an empty list, so it is not null unless it is replaced.
     */
    public ArrayList<SimilarRecommendList.Item> list = new ArrayList<>();

    /**
     * Inner class of the response. Image and Expand are nested again inside it, so each of them
     * needs an enclosing Item instance.
     */
    public class Item implements Serializable {


        public long feed_id;
        public String article_id;
        public String feed_title;
        public String feed_desc;
        public int browse_number;
        public String feed_expand;
        public int comment_number;
        public String full_feed_url;
        public String time;


        public String full_icon_url;
        public String icon_url;
        public int icon_width;
        public int icon_height;


        public String full_banner_url;
        public String banner_url;
        public int banner_width;
        public int banner_height;


        public ArrayList<SimilarRecommendList.Item.Image> image_info;

        public class Image implements Serializable{
            public String image_url;
            public String full_image_url;
            public int image_width;
            public int image_height;
        }


        public String source;

        public String rec_json;
        public int praise_number;
        public String token;
        public SimilarRecommendList.Item.Expand expand;

        /**
         * Carries a subset of the fields FeedExpand also declares, as its own nested type rather
         * than reusing FeedExpand.
         */
        public class Expand implements Serializable {
            public int isCaputer;
            public String source;
            public String thirdUrl;
            public String squareDesc;
            public String delete;
            public String oppositeDesc;
        }

        public long create_time;
        public int show_type;
        public long publish_time;
        public int feed_category;
        public int feed_type;
        public int general_type;
        public String channel_code;
        public String action_type;
        public int from_type;
        public String click_parameter;
        public int video_w;
        public int video_h;
        public String action_from;

        public String tag_new;

        public String feed_url;

        /**
         * Starts at -1 rather than 0, so an unset value can be told apart from the first index.
         */
        public int adIndex = -1;
        public int flag;

    }
}

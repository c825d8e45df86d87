/*
 * Response entity holding a list of topic summaries, each with counts, a praise flag, a picture, a
 * title, the int flags is_redirect and is_H5, a native parameter and an H5 URL.
 */
package com.dradenix.http.idx.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class IndexTopics extends MJBaseRespRc {

    public ArrayList<IndexTopic> topicDetailList = new ArrayList<>();

    public class IndexTopic {

        /**
         * Starts at -1, so a topic whose id is never assigned keeps -1.
         */
        public long topic_id = -1;

        public long create_time;

        public int comment_count;

        public int praise_count;

        public boolean is_praised;

        public String picture_url;

        public String title;

        public int is_redirect;

        public String native_param;

        public String desc;

        public int is_H5;

        public String h5_url;

    }

}

/*
 * Response bean for one page of feed messages: page_cursor marks the paging position, and each
 * FeedMsg in feed_list names the sender, the feed and the comment text.
 */
package com.dradenix.http.message.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class FeedMsgResp extends MJBaseRespRc {
    public String page_cursor;
    public List<FeedMsg> feed_list;

    public static class FeedMsg {
        public long id;
        public long from_sns_id;
        public long create_time;
        public long feed_id;
        public String from_nick;
        public String from_face;
        public String feed_title;
        public String comment_content;
    }
}

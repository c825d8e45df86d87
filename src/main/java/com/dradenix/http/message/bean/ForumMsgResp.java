/*
 * Response bean for one page of forum messages held in moquan_list, with page_cursor as the paging
 * position; each ForumMsg carries a numeric mq_msg_type, sender details, text, a source_id and a
 * tab_name.
 */
package com.dradenix.http.message.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class ForumMsgResp extends MJBaseRespRc {
    public String page_cursor;
    public List<ForumMsg> moquan_list;

    public static class ForumMsg {
        public long id;
        public int mq_msg_type;
        public String msg;
        public long from_sns_id;
        public String from_nick;
        public String from_face;
        public long create_time;
        public String content;
        public long source_id;
        public String tab_name;
    }
}

/*
 * Response bean for one page of follow messages: page_cursor holds the paging position returned
 * with the page, followed_list holds the entries, and result fields are inherited from
 * MJBaseRespRc.
 */
package com.dradenix.http.message.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class AttentionMsgResp extends MJBaseRespRc {
    public String page_cursor;
    public ArrayList<AttentionMsg> followed_list;

    public static class AttentionMsg {
        public long id;
        public long create_time;
        public long sns_id;
        public String nick;
        public String face;
        public int offical_type; //	int	官方用户标记
        public int is_read;    // int  已读标记，0未读，1已读
    }
}

/*
 * Response extending MJBaseRespRc with a last-click time and a MoMsgInfo list, while the nested
 * MsgInfoResp carries a MsgInfo page with its cursor.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class MoMsgInfoResp extends MJBaseRespRc {
    // 最后一条消息点击时间,毫秒级
    public long last_click_time;

    public List<MoMsgInfo> messageList;

    public static class MsgInfoResp extends MJBaseRespRc{

        public List<MsgInfo> list;

        public String page_cursor;

        public String has_apply_num;

    }


}

/*
 * Response bean for one page of praise messages: page_cursor and req_time come back with
 * praise_list. Each PraiseMsg identifies who gave the praise, the target_id, a type code for what
 * kind of item was praised, and a read flag.
 */
package com.dradenix.http.message.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class PraiseMsgResp extends MJBaseRespRc {
    public String page_cursor;
    public long req_time;
    public ArrayList<PraiseMsg> praise_list;

    public static class PraiseMsg {
        public long id;
        public long create_time;
        public long sns_id;   //“用户ID”
        public long target_id;    //目标ID（被赞ID）
        public int type;   //目前暂定1代表给feed点赞，2代表给评论点赞
        public String nick;   // 用户昵称/原文中enc操作
        public String face;   //用户头像信息
        public int    offical_type; //	int	官方用户标记
        public String path;   //原文的缩略图信息
        public int is_read;  // 已读标记，0是未读，1是已读
    }
}

/*
 * Response bean for one page of comment messages, with page_cursor and req_time returned alongside
 * comment_list. The nested CommentMsg is declared Serializable, so a single entry can be passed
 * through Java serialization without the enclosing response.
 */
package com.dradenix.http.message.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentMsgResp extends MJBaseRespRc {
    public String page_cursor;
    public long req_time;
    public ArrayList<CommentMsg> comment_list;

    public static class CommentMsg implements Serializable {
        public long id;
        public long create_time;
        public long comment_id; //被评论的评论ID
        /**
         * reply_id is a primitive long and cannot be null, so the "empty" case in the note arrives
         * as a plain number rather than a missing reference.
         */
        public long reply_id; //如果为空，则该条评论为直接评论信息；不为空，则是评论后的回复
        public long target_id;    //原feed或者评论的ID
        public long sns_id;   //当前用户的用户ID
        public long to_sns_id;   //被评论的用户ID
        public String to_nick; //被评论用户昵称/原文中enc操作
        public String from_nick; //评论用户昵称/原文中enc操作
        public String face; //用户头像信息
        public String content; //评论内容/原文内容/原文中enc操作
        public String path; //原文的缩略图信息/如果原文是图片回复
        public int offical_type; //	int	官方用户标记
        public int is_read;    // int  已读标记，0未读，1已读
        public int type;//   int 1代表feed回复，2代表评论回复
        public int is_del; //int 原文有无被删除（0无，1有）
    }
}

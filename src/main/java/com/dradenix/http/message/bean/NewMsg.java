/*
 * Response bean that previews the latest message in each of five categories, with one nested type
 * per category. Nick wraps a single nickname and is reused by both FriendMsg and LiveMsg for their
 * nick_list. XiaoMoMsg, MoQuanMsg and FeedMsg carry only a create_time and a message string.
 */
package com.dradenix.http.message.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class NewMsg extends MJBaseRespRc {
    public FriendMsg friend_msg;
    public XiaoMoMsg xiaomo_msg;
    public MoQuanMsg moquan_msg;
    public FeedMsg feed_msg;
    public LiveMsg live_msg;

    public static class Nick {
        public String nick;
    }

    /**
     * 关注动态的最新一条动态消息
     */
    public static class FriendMsg {
        public long create_time;
        public int followed_count_all;
        public ArrayList<Nick> nick_list;
    }

    /**
     * 小末的最新一条留言消息
     */
    public static class XiaoMoMsg {
        public long create_time;
        public String message;
    }

    /**
     * 部落分享的最新一条留言消息
     */
    public static class MoQuanMsg {
        public long create_time;
        public String message;
    }

    /**
     * 新鲜事的最新一条留言消息
     */
    public static class FeedMsg {
        public long create_time;
        public String message;
    }

    /**
     * 直播的最新一条留言消息
     */
    public static class LiveMsg {
        /**
         * LiveMsg is the only section that carries sender and receiver nicknames, two int codes
         * and its own nick_list together.
         */
        public long create_time;
        public String message;
        public String to_nick;
        public String from_nick;
        public int comment_type;
        public int type;
        public ArrayList<Nick> nick_list;
    }
}

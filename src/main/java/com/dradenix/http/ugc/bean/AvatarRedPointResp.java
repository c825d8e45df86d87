/*
 * Holds the unread and new-item counters behind the avatar red point and other badges. It also
 * carries an optional app-tip block and a list of menu entries. Every counter is a separate int,
 * so the whole reply arrives as one flat object.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class AvatarRedPointResp extends MJBaseRespRc {
    /**
     * Each counter is a plain int, so any count the reply leaves out reads as 0 rather than null.
     */
    public int attention_count;
    public int feedback_count;
    public int message_topic_praise_count;
    public int message_topic_speech_reply_count;
    public int message_toicp_speech_praise_count;
    public int message_topic_speech_at_count;
    public int message_topic_release_post_count;
    public int message_topic_del_post_count;
    public int message_topic_del_count;
    public int new_message_topic_count;//话题通知
    public int new_message_xiaomo_count;//小墨通知新消息数
    public int newFollowed_count; //关注
    public int message_count;//小墨红点数
    public int new_message_picpraise_count;//喜欢新增的圈聊未读数
    public int new_message_piccomment_count;//评论新增的圈聊未读数
    public int new_feedstream_count;//个人中心下拉刷新的数量
    public int picture_praise_count;
    public int picture_comment_count;
    public int dress_helper_count;
    public int boutique_recommend_count;
    public int app_store_count;
    public int friendtrends_count;
    public int new_friendtrends_count;
    public int redpoint_pd_flag;
    public int shop_product_count;
    public int message_toicp_comment_reply_count;
    public int message_toipc_comment_praise_count;
    public int homepage_game_count;
    /**
     * app_info has no initializer and stays null unless filled, so check it before reading
     * app_count or the other tip fields.
     */
    public AppInfoEntity app_info;
    /**
     * menu_list starts as an empty list, so a freshly built object needs no null check before
     * iterating it.
     */
    public ArrayList<MenuItem> menu_list = new ArrayList<>();


    /**
     * AppInfoEntity is static, so it can be created without an enclosing AvatarRedPointResp.
     */
    public static class AppInfoEntity {
        public int app_count;//最新应用当中新应用数量
        public long app_dot_time;//最新时间戳
        public int menu_id;//应用小红点id
        public String tip_title;//应用小红点标题
        public String menu_name;//应用小红点id对应的名字
        public int app_tip_id;//应用tip id
    }
}

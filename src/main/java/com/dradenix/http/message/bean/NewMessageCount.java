/*
 * Response bean of unread counters: one int per message category, plus total_count,
 * last_click_time, redpoint_pd_flag and a per-module red-point list. total_count is a separate
 * field and is not summed from the other counters anywhere in this code.
 */
package com.dradenix.http.message.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class NewMessageCount extends MJBaseRespRc {
    public int followed_count;
    public int comment_count;
    public int feed_count;
    public int praise_count;
    public int moquan_count;
    public int xiaomo_count;
    public int total_count;
    public int friend_dynamic_count;
    public int liview_count;
    public long last_click_time;
    public int redpoint_pd_flag;
    public List<ModuleRedPoint> module_red_point_list;

    /**
     * mqn的节点信息
     */
    public static class ModuleRedPoint {
        public long module_id;//节点的id
        public int flag;//节点红点显示的状态1为显示
    }


}

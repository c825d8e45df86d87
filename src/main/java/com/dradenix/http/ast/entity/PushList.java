/*
 * Response holding a total count and a list of pushed items. Each PushInfo carries an id, text,
 * start time, link and a long timestamp.
 */
package com.dradenix.http.ast.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * 已推送列表实体
 */
public class PushList extends MJBaseRespRc {

   public int total;
    public List<PushInfo> pushList;
    public class PushInfo{
        public int id;
        public String title;
        public String content;
        public String start_time;
        public String url;
        public long ts;
    }
}

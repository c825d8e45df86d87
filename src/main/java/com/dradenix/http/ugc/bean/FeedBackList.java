/*
 * Holds one page of feedback items and the page_cursor returned with them; list may be null.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * 反馈列表
 */
public class FeedBackList extends MJBaseRespRc {
    public String page_cursor;
    public List<FeedBackData> list;

}

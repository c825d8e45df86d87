/*
 * Response grouping ZakerBaseFeed records into several separate lists, such as top, banner, main
 * feed and square lists, plus a page_cursor for paging.
 */
package com.dradenix.http.fdsapi.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class ZakerList extends MJBaseRespRc {
    public int is_current;
    public ArrayList<ZakerBaseFeed> top_list;
    public ArrayList<ZakerBaseFeed> recommend_banner_list;
    public ArrayList<ZakerBaseFeed> feed_list;
    public String page_cursor;
    public ArrayList<ZakerBaseFeed> mq_topic_list;
    public ArrayList<ZakerBaseFeed> mq_square_list;
    public ArrayList<ZakerBaseFeed> mq_square_recommend_list;
}

/*
 * Response carrying one page of HomeVideo entries and the page_cursor string returned with it.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class PhotographyVideoChangeResult extends MJBaseRespRc {
    public String page_cursor;
    public List<HomeVideo> video_list;
}

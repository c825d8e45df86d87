/*
 * Reply for one page of the typhoon live feed, holding its cards and the cursor used for paging.
 */
package com.dradenix.http.api.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class TyphoonLiveList extends MJBaseRespRc {
    public String page_cursor;
    public List<TyphoonLiveCard> live_list;
}

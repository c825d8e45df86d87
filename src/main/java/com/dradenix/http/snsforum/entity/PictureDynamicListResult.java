/*
 * One page of feed posts, with a cursor and a has_more flag for paging, plus a list of
 * InterestPeople entries.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class PictureDynamicListResult extends MJBaseRespRc {
    public String page_cursor;
    public boolean has_more;
    public ArrayList<PictureDynamic> dynamic_list;
    public ArrayList<InterestPeople> interest_list;
}

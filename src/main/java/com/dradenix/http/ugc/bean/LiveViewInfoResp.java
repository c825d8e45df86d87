/*
 * Holds one live-view page: whether it is followed, a background address, picture counts as
 * strings, a create time, a page cursor and a list of UserPicture items.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class LiveViewInfoResp extends MJBaseRespRc{
    public boolean is_following;
    public String background_url;
    public String page_cursor;
    public String picture_count;
    public String hot_picture_count;
    public String create_time;
    public List<UserPicture> picture_list;
}

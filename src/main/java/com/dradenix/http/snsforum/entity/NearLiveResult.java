/*
 * Response for one page of WaterFallPicture items with banners, an H5 url, page_cursor and the
 * is_more flag.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class NearLiveResult extends MJBaseRespRc {

    public String page_cursor;
    public List<WaterFallPicture> picture_list;
    public List<Banner> banner_list;
    public String nearby_h5_url;
    public int is_more;

}

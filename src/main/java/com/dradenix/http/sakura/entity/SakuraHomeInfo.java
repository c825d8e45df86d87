/*
 * Answer of the home request; both spot lists hold SakuraListContentInfo entries.
 */
package com.dradenix.http.sakura.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * 赏樱首页: the header picture, the hot spots and whether the user subscribes to any spot.
 */
public class SakuraHomeInfo extends MJBaseRespRc {
    public String sakura_static_pic_url;
    public List<SakuraListContentInfo> hot_spot_list;
    /** Spots near the location, China tab only. */
    public List<SakuraListContentInfo> nearby_spot_list;
    /**
     * A boolean here, while SakuraDetailInfo.is_sub is an int.
     */
    public boolean is_sub;
}

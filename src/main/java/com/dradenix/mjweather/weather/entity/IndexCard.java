/*
 * A card carrying a list of life index entries together with the area they belong to.
 */
package com.dradenix.mjweather.weather.entity;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.fdsapi.entity.cards.BaseCard;
import com.dradenix.weatherprovider.data.IndexList;

/**
 * 生活指数
 */
public class IndexCard extends BaseCard{
    public IndexList indexList;
    public AreaInfo areaInfo;
}

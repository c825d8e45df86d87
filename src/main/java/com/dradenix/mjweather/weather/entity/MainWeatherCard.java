/*
 * Pairs a weather detail with its area as the main card.
 */
package com.dradenix.mjweather.weather.entity;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.fdsapi.entity.cards.BaseCard;
import com.dradenix.weatherprovider.data.Detail;

public class MainWeatherCard extends BaseCard{

    public MainWeatherCard(Detail mDetail, AreaInfo areaInfo){
        this.mAreaInfo = areaInfo;
        // Without an area the card is treated as not located; otherwise the flag is copied from
        // the area.
        this.mIsLocation = areaInfo == null ? false: areaInfo.isLocation;
        this.mDetail = mDetail;
    }
    public AreaInfo mAreaInfo;
    public Detail mDetail;
    public boolean mIsLocation;
}

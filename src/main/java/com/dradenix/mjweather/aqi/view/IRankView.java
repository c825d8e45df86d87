/*
 * Contract for a city ranking list. It fills the list with result beans and a sort ID, sets the
 * title and its visibility, and returns the sorted list.
 */
package com.dradenix.mjweather.aqi.view;

import com.dradenix.http.weather.entity.CityRankEntity;
import com.dradenix.mvpframe.IMJMvpView;

import java.util.List;

public interface IRankView extends IMJMvpView {
    void fillRankList(List<CityRankEntity.ResultBean> datas, int sortID);

    void fillTitleView(String localCityName, boolean visible);

    List<CityRankEntity.ResultBean> getAqiSortList();
}

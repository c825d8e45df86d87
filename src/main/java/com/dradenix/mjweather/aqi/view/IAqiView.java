/*
 * Contract for an air-quality detail screen. It extends the map contract with methods that fill
 * circle, parameter, point-list, live-tip, banner, rank and forecast views from entity beans,
 * along with matching hide methods and city-info display. getTitleBar is its only method that
 * returns a value.
 */
package com.dradenix.mjweather.aqi.view;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.http.weather.entity.AqiBean;
import com.dradenix.http.weather.entity.AqiDetailEntity;
import com.dradenix.mjweather.aqi.ForecastDataEntity;
import com.dradenix.titlebar.MJTitleBar;

import java.util.List;

public interface IAqiView extends IAqiMapView {

   void fillTopCircleView(List<AqiDetailEntity.ResultBean.CityAqiBean> cityAqiList);

   void fillAqiParam(AqiBean aqiBean);

   void fillPointListView(List<AqiDetailEntity.ResultBean.PointListBean> pointListBeanList, boolean isClick);

   void fillLiveTipView(List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> liveTipList);

   void showCityInfo(AreaInfo mNowArea);

   void hideLiveTipView();

   void fillBannerView(MeServiceEntity.EntranceRegionResListBean.EntranceResListBean bannerBean);

   void hideBannerView();

   void fillAqiRankView(AqiDetailEntity.ResultBean.CityAqiBean cityAqiBean, AreaInfo mNowArea, long publishTime);

   void fillForecast(ForecastDataEntity aqiBasicBean);

   void showOrHideCamera(boolean isCityMap);

   void hadFillAllViews();

   void showLocationedCityInfo(AreaInfo mLocationArea);

   void setAqiWarn(String aqiWarn);

   MJTitleBar getTitleBar();
}

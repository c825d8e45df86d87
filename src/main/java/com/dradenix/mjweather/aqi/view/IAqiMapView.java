/*
 * View contract extending IMJMvpView for a map screen. It loads a city map or the current
 * location, moves to a LatLng and zoom, and updates the subtitle and location controls.
 */
package com.dradenix.mjweather.aqi.view;

import com.amap.api.maps.model.LatLng;
import com.dradenix.mvpframe.IMJMvpView;

public interface IAqiMapView extends IMJMvpView {

   void loadCityMap(LatLng latLng,boolean isMove);

   void showNetStatusView(boolean isShow);

   void loadCurrentLocation(boolean isReloadMap);

   void movePosition(LatLng latLng, float zoom);

   void setSubTitle(String cityName);

   void setIsLocationCity(boolean isLocationCity);

   void hideLocationAction();
}

/*
 * Contract for an air-quality point map. It loads or animates to a LatLng, shows point entities
 * with a double offset, marks the city location and dismisses itself after a delay.
 */
package com.dradenix.mjweather.aqi.view;

import com.amap.api.maps.model.LatLng;
import com.dradenix.http.weather.entity.AqiPointMapEntity;
import com.dradenix.mvpframe.IMJMvpView;

import java.util.List;

public interface IMapAqiView extends IMJMvpView {

   void loadCityMap(LatLng latLng,boolean isMove);

   void animateToPosition(LatLng latLng, double zoom);

   void showAqiPoints(List<AqiPointMapEntity.ResultBean> pointList, double offset);

   void dismissAfterDelay(long delay);

   void showCityLocation(LatLng latLng);
}

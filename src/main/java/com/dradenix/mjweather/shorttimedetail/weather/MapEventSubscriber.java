package com.dradenix.mjweather.shorttimedetail.weather;

import androidx.annotation.MainThread;

import com.amap.api.maps.model.LatLng;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.shorttimedetail.model.EventModel;
import com.dradenix.mjweather.shorttimedetail.model.MapMode;

/**
 * 短时地图相关事件订阅
 */
public interface MapEventSubscriber {
    /**
     * 服务层代码回调。
     *
     * @param eventList 服务层代码组装出来的服务列表。
     */
    @MainThread
    void onServiceDataLoad(EventModel eventList);

    /**
     * 地图上的点选中的 position 发生变化
     *
     * @param position 点选的位置
     * @param addr     addr
     * @param detail   detail
     * @param isGps    是否是定位这个点
     * @param areaInfo 点选位置的地区信息
     */
    @MainThread
    void onMapClickedMarkerPositionChange(LatLng position, String addr, String detail, boolean isGps,
                                          AreaInfo areaInfo);

    /**
     * 地图模式回调
     *
     * @param mapMode 新的地图模式
     */
    @MainThread
    void onMapModeChange(MapMode mapMode);
}

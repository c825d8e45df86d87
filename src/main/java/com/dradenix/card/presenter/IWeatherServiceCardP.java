/*
 * Contract for reading the presenter's error type and city, and for requesting card data for an
 * area.
 */
package com.dradenix.card.presenter;

import com.dradenix.common.area.AreaInfo;

public interface IWeatherServiceCardP  {
    /**
     * 获取错误信息
     */
    ErrorType getErrorType();

    /**
     * 获取请求的城市信息
     */
   AreaInfo getCityInfo();

    /**
     * 请求数据
     */
    void requestCards(AreaInfo cityInfo, boolean isAddOrChange);
}

/*
 * Callback through which a presenter delivers two weather strings and a finished-with-success
 * flag.
 */
package com.dradenix.mjsnowmodule;

import com.dradenix.base.MJPresenter;

// 天气数据回调
public interface SnowWeatherCallBack extends MJPresenter.ICallback {
    void onWeatherResult(String weatherTh, String weatherDynamic);
    void onRequestFinished(boolean success);
}

/*
 * View contract for the weather correction page: success with the new record ID, failure, and an
 * error toast.
 */
package com.dradenix.mjweather.weathercorrect;

import com.dradenix.mvpframe.IMJMvpView;
import com.dradenix.requestcore.MJException;

/**
 * 天气纠正页面view层接口
 */

public interface IWeatherCorrectView extends IMJMvpView {

	/**
	 * 天气纠错成功回调
	 *
	 * @param correctId 纠错记录ID
	 */
	void onFeedSuccess(long correctId);

	/**
	 * 天气纠错失败回调
	 */
	void onFeedFail();

	void showToast(MJException exception);
}

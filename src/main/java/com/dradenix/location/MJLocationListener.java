package com.dradenix.location;

import com.dradenix.location.entity.MJLocation;

/**
 * @Description: 定位结果监听回调
 */
public interface MJLocationListener {

	/**
	 * 定位成功后回调，返回具体的定位数据
	 */
	void onLocateSuccess(MJLocation location);

	/**
	 * 定位失败后回调，返回错误信息
	 */
	void onLocateError(MJLocation location);

	/**
	 * 获取其它数据后回调
	 */
	void onOtherDataReady(MJLocation data);

}

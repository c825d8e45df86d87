package com.dradenix.location;

import com.dradenix.location.geo.MJGeoCodeResult;

/**
 * @Description: 地理编码
 * @see MJOnReGeoCodeSearchListener
 */
public interface MJOnGeoCodeSearchListener {

	/**
	 * 地址转经纬度搜索结果回调
	 * 
	 * @param result 搜索结果
	 * @param rCode 返回结果的响应码
	 * 
	 */
	void onGeoCodeSearched(MJGeoCodeResult result, int rCode);

}

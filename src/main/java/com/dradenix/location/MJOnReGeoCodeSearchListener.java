package com.dradenix.location;

import com.dradenix.location.geo.MJReGeoCodeResult;

/**
 * @Description: 逆地理编码
 */
public interface MJOnReGeoCodeSearchListener {

	/**
	 * 经纬度转地址搜索结果回调
	 * 
	 * @param result 搜索结果
	 * @param rCode 返回结果的响应码
	 */
	void onReGeoCodeSearched(MJReGeoCodeResult result, int rCode);
}

package com.dradenix.location;

/**
 * @Description: 地理、逆地理查询的数据源
 */
public enum MJGeoQuerySource {
	/**
	 * The only source. Every geo and regeo switch in MJLocationManager also sends unknown values
	 * to the Amap workers.
	 */
	AMAP
}

package com.dradenix.location;

/**
 * @Description: 位置请求 数据源
 */
public enum MJLocationSource {
	/** 基站定位 */
	GSM_NETWORK(1),
	/** CDMA 定位 **/
	CDMA_NETWORK(2),
	/** 高德定位 **/
	AMAP_LOCATION(3),
	/** MJ定位 **/
	MOJI_LOCATION(4),
	/** IP定位 **/
	IP_LOCATION(5),
	/** TV定位 **/
	TV_LOCATION(6),
    /**
     * MJ V3 定位
     */
    MOJI_V3_LOCATION(7);

    /**
     * A fixed code from 1 to 7, separate from ordinal(), so reordering the constants leaves the
     * codes unchanged.
     */
    private int mType;

    MJLocationSource(int type) {
        mType = type;
    }

}

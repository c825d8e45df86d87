/*
 * Preference store, named by PreferenceNameEnum.LOCATION_INFO, that holds the last fix time for
 * each location source.
 */
package com.dradenix.location.provider;

import android.content.Context;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

/**
 * <p>Description:定位缓存配置文件</p> 
 */
public final class LocationPreference extends BasePreferences {
	@Override
	public String getPreferenceName() {
		return PreferenceNameEnum.LOCATION_INFO.toString();
	}

	@Override
	public int getPreferenceMode() {
		return 0;
	}

	public LocationPreference(final Context context){
		super(context);
	}

	/**
	 * Each *_TIME key holds a millisecond time written by setNewLocation and read by
	 * getLastLocationTime. TEST is used by neither.
	 */
	public enum KeyConstant implements IPreferKey {
		/**
		 * 高德定位最新时间
		 */
		AMAP_TIME,
		/**
		 * 墨迹定位最新时间
		 */
		MJ_TIME,
		/**
		 * GSM定位时间
		 */
		GSM_TIME,
		/**
		 * CDMA定位时间
		 */
		CDMA_TIME,

		IP_TIME,

		TV_TIME,

		MJ_V3_TIME,

		TEST
	}
}

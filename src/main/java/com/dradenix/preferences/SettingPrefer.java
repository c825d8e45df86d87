/*
 * Stores app settings as typed values under enum keys, using the inherited BasePreferences getters
 * and setters, in a preference file named by PreferenceNameEnum.SETTING_PREFERENCE with mode 0.
 * One process-wide instance is built lazily from the application context that is captured when the
 * class loads. Each getter supplies its own default for an absent key. The update interval is
 * written both here and to a ProcessPrefer.
 */
package com.dradenix.preferences;

import android.content.Context;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

import java.util.Random;

public class SettingPrefer extends BasePreferences {
	/**
	 * Created on the first getInstance call; the synchronized method keeps two threads from each
	 * building a separate instance.
	 */
	private static SettingPrefer instance;
	/**
	 * Read once, during class initialization, so AppDelegate must already hold the application
	 * context before this class is first touched.
	 */
	private static Context appContext = AppDelegate.getAppContext();

	private enum KeyConstant implements IPreferKey {

		SETTING_RECORD_TIME,
		KEY_BIND_BLOG,
		KEY_START_UPDATE_TIME,     // 自动更新起始时间
		KEY_END_UPDATE_TIME,       // 自动更新结束时间
		KEY_UPDATE_INTERVAL,        // 自动更新时间间隔
		KEY_AUTO_UPDATE,           //是否自动更新
		AUTO_SHARE_TIME,
		PREF_AUTO_SHARE_RANDOM_MINUTES,     //用户自动分享起始分钟（随机）
		PREF_AUTO_UPDATE_RANDOM_MINUTES,   //用户自动更新的起始随机分钟
		PREF_AUTO_SHARE,           //允许自动分享
		KEY_SHARE_PERSONAL_REGARDS, // 是否个性关怀
		PREF_CURRENT_CITY,
		KEY_AUTO_SHARE_BLOG_TYPE,
		KEY_AUTO_SHARE_CITY,// 自动发布的城市
		KEY_SHARE_FORCAST_DAY,
		LAST_SUCCESS_SHARE_DATE,// 最后一次成功发布的时间
		ME_CITY_NAME,
		ME_CITY_ID,
		KEY_APP_VERSION,//app版本
		KEY_BANNER_KEY,
		KEY_CONSTELLATION,// 星座选项
		KEY_CITY_TIME, // 切城时间记录
		AUTO_UPDATE_RANDOM_MINUTES, //用户自动更新起始分钟（随机）
		USE_MONA_AVATAR,
		USER_VIP_CONFIG_TIME, //vip 配置修改时间
		RECORD_TIMESTAMP
	}

	/**
	 * 构造方法
	 */
	private SettingPrefer() {
		super(appContext);
	}

	/**
	 * 生成单例
	 */
	public synchronized static SettingPrefer getInstance() {
		if (instance == null) {
			instance = new SettingPrefer();
		}
		return instance;
	}

	public  boolean isAutoUpdate(){
		// Defaults to true, so auto update counts as on until it is explicitly turned off.
		return getBoolean(KeyConstant.KEY_AUTO_UPDATE, true);
	}

	private  void setAutoUpdateRandomMinutes(int setting) {
		setInt( KeyConstant.AUTO_UPDATE_RANDOM_MINUTES, setting);
	}

	@Override
	public int getPreferenceMode() {
		// 0 is the value of Context.MODE_PRIVATE.
		return 0;
	}

	public long getCityTime() {
		return getLong(KeyConstant.KEY_CITY_TIME, 0);
	}

	public int getSettingRecordTime() {
		// Returns -1 when nothing has been stored yet.
		return getInt(KeyConstant.SETTING_RECORD_TIME, -1);
	}

	public long getRecordTimestamp() {
		return getLong(KeyConstant.RECORD_TIMESTAMP, 0);
	}

	public int getUserVipConfigTime() {
		return getInt(KeyConstant.USER_VIP_CONFIG_TIME, -1);
	}

	public int getAppVersion() {
		return getInt(KeyConstant.KEY_APP_VERSION, 0);
	}

	public float getUpdateInterval() {
		// A missing interval reads as 1.
		return getFloat(KeyConstant.KEY_UPDATE_INTERVAL, 1f);
	}

	public void setAppVersion(int appVersion) {
		setInt(KeyConstant.KEY_APP_VERSION, appVersion);
	}

	public void setAutoUpdate(boolean autoUpdate) {
		setBoolean(KeyConstant.KEY_AUTO_UPDATE, autoUpdate);
	}

	public void setCityTime(long time) {
		setLong(KeyConstant.KEY_CITY_TIME, time);
	}

	public void setSettingRecordTime(int lastHour) {
		setInt(KeyConstant.SETTING_RECORD_TIME, lastHour);
	}

	public void setRecordTimestamp(long timestamp) {
		setLong(KeyConstant.RECORD_TIMESTAMP, timestamp);
	}

	/**
	 * vip 配置检查时间信息
	 */
	public void setUserVipConfigTime(int value) {
		setInt(KeyConstant.USER_VIP_CONFIG_TIME, value);
	}

	public void setUpdateInterval(float updateInterval) {
		setFloat(KeyConstant.KEY_UPDATE_INTERVAL, updateInterval);
		// The same interval is also written through a fresh ProcessPrefer, so readers of that
		// store see the new value too.
		new ProcessPrefer().setUpdateInterval(updateInterval);
	}

	@Override
	public String getPreferenceName() {
		return PreferenceNameEnum.SETTING_PREFERENCE.toString();
	}

	public int getAutoUpdateRandomMinutes() {
		// -1 marks a minute that was never generated. The first call picks a random value from 0
		// to 118 (nextInt(119) excludes 119) and stores it, so every later call returns that same
		// minute, for example 47 each time.
		int autoUpRandomMinutes = getInt(KeyConstant.AUTO_UPDATE_RANDOM_MINUTES, -1);
		if(autoUpRandomMinutes == -1) {
			Random r = new Random();
			autoUpRandomMinutes = r.nextInt(119);
			setAutoUpdateRandomMinutes(autoUpRandomMinutes);
		}
		return autoUpRandomMinutes;
	}
}

/*
 * Typed getters and setters over a BasePreferences store named by PreferenceNameEnum.APP_UPDATE.
 * It holds the version ids of dismissed or shown update and install prompts, their timestamps, the
 * cached signature hash of the app and the last update-check time. UpgradeBaseCenter reads and
 * writes these values to throttle dialogs and to avoid recomputing the signature.
 */
package com.dradenix.appupdate;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class UpdatePreferce extends BasePreferences {
	public UpdatePreferce() {
		super(AppDelegate.getAppContext());
	}

	@Override
	public int getPreferenceMode() {
		return 32768;
	}

	@Override
	public String getPreferenceName() {
		return PreferenceNameEnum.APP_UPDATE.toString();
	}

	/**
	 * Defaults to an empty string when nothing is stored, so any non-empty version id counts as
	 * different in shouldShowInstallDialog.
	 */
	public String getCancelInstallId() {
		return getString(KeyConstant.CANCLE_INSTALL_ID, "");
	}

	public String getCancelUpdateId() {
		return getString(KeyConstant.CANCLE_UPDATE_ID, "");
	}

	public long getLastAlertShowTime() {
		return getLong(KeyConstant.LAST_SHOW_TIME, 0);
	}

	public long getLastShowTime() {
		return getLong(KeyConstant.LAST_SHOW_TIME, 0);
	}

	/**
	 * An empty result means no signature is cached, and getAppSignature then computes the hash and
	 * stores it.
	 */
	public String getAppSign() {
		return getString(KeyConstant.APP_SIGN, "");
	}

	public long getCheckUpdateTime() {
		return getLong(KeyConstant.CHECK_UPDATE_TIME, 0);
	}

	public void setCancelUpdateId(String versionId) {
		setString(KeyConstant.CANCLE_UPDATE_ID, versionId);
	}

	public void setCancelInstallId(String versionId) {
		setString(KeyConstant.CANCLE_INSTALL_ID, versionId);
	}

	public void setLastShowTime(long currentTime) {
		setLong(KeyConstant.LAST_SHOW_TIME, currentTime);
	}

	public void setLastAlertShowTime(long currentTime) {
		setLong(KeyConstant.LAST_SHOW_TIME, currentTime);
	}

	public void setAppSign(String appsign) {
		setString(KeyConstant.APP_SIGN, appsign);

	}

	public void setCheckUpdateTime(long currentTime) {
		setLong(KeyConstant.CHECK_UPDATE_TIME, currentTime);
	}

	/**
	 * The enum constant names serve as the preference keys through IPreferKey.
	 */
	public enum KeyConstant implements IPreferKey {
		CANCLE_UPDATE_ID,//取消更新的Id
		LAST_SHOW_TIME,//最后一次更新提示的时间
		CANCLE_INSTALL_ID,//取消安装的Id
		APP_SIGN,//app的签名类型
		UPDATE_SHOW_COUNT,//提示更新当天显示次数
		INSTALL_SHOW_COUNT,//提示安装当天显示次数
		CHECK_UPDATE_TIME,//检查更新间隔时间
	}
}

/*
 * Defines the process-safe preference store for skin shop settings, its preference name and the
 * keys kept in it; SkinShopPref wraps this store with typed accessors.
 */
package com.dradenix.skinshop.preference;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.tool.preferences.core.IPreferKey;

public class SkinPreference extends BaseProcessSafePreference {
	public SkinPreference() {
		super(AppDelegate.getAppContext(), false);
	}

	@Override
	public String getPreferenceName() {
		return PreferenceNameEnum.SKIN_SHOP.toString();
	}

	/**
	 * Each key is read and written only through SkinShopPref, which supplies the default used when
	 * the key is unset.
	 */
	public enum KeyConstant implements IPreferKey {
		SKIN_VERSION,
		WIDGET_NOTADD_CLOSE,
		SKIN_CLOCK_AMIATION,
		SKIN_BUY_NUMBER, // 购买数量
		SKIN_APKS,
		SKIN_REG_CODE, // 注册码

		SKIN_CURREANT_SKIN, // 当前皮肤
		WIDGET_USE_BACK, // 小部件背景类型-普通版
		WIDGET_USE_BACK_ORG, // - org版
		PAY_SKIN_ID

	}

	@Override
	public int getPreferenceMode() {
		return 0;
	}

}

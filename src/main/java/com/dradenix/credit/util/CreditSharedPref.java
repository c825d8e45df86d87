/*
 * Binds a preference store to the name PreferenceNameEnum.CREDIT and lists its two keys;
 * GoToCreditPage reads USER_CREDIT from it, falling back to -1.
 */
package com.dradenix.credit.util;

import android.content.Context;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class CreditSharedPref extends BasePreferences {
	public CreditSharedPref(Context context) {
		super(context);
	}

	@Override
	public String getPreferenceName() {
		return PreferenceNameEnum.CREDIT.toString();
	}

	@Override
	public int getPreferenceMode() {
		// 0 equals Context.MODE_PRIVATE.
		return 0;
	}

	public enum KeyConstant implements IPreferKey {
		LAST_UPDATE_TIME, USER_CREDIT,

	}

}

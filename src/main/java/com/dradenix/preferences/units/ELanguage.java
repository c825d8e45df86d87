/*
 * Lists the languages the app can use, each pairing a Locale with string resource ids for its name
 * and description. DEFAULT carries a null locale, and SettingCenter resolves it from the system
 * locale instead.
 */
package com.dradenix.preferences.units;

import com.dradenix.mjcore.R;

import java.util.Locale;

public enum ELanguage {
	DEFAULT(null, R.string.follow_os, R.string.empty),
	CN(Locale.CHINA, R.string.language_cn, R.string.language_desc_cn),
	HK(new Locale("zh","HK"), R.string.language_hk, R.string.language_desc_hk),
	TW(Locale.TAIWAN, R.string.language_tw, R.string.language_desc_tw);
    private int mNameId;
    private int mDescId;
    private Locale mLocale;

	private ELanguage(Locale locale, int nameId, int descId) {
        this.mNameId = nameId;
        this.mDescId = descId;
        this.mLocale = locale;
    }

	public int getDescId() {
        return mDescId;
    }

	public Locale getLocale() {
        return mLocale;
    }

	public int getNameId() {
        return mNameId;
    }
}

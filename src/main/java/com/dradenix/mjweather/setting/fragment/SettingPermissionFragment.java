/*
 * Shows the permission settings screen. The ad-control entry is kept only when the language
 * setting is CN and a current area exists. Clicking it opens the permission page named by its key
 * with "pref_key_" stripped. onCreate computes chinaOnly, and initView reads it.
 */
package com.dradenix.mjweather.setting.fragment;

import android.os.Bundle;
import android.preference.Preference;

import androidx.annotation.NonNull;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceCategory;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithLeftIcon;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;

public class SettingPermissionFragment extends MJPreferenceFragment implements Preference.OnPreferenceClickListener {
	private MJPreferenceCategory permissionCategory;
	private boolean chinaOnly;

	private MJPreferenceWithLeftIcon adControlPref;

	private void openPermissionPage(Preference preference) {
		String key = preference.getKey();
		// For example, "pref_key_setting_ad_control" becomes "setting_ad_control".
		NavigationManager.openPermissionSetting(getActivity(), key.replace("pref_key_", ""));
	}

	private void hideAdControlIfNoArea() {
		if (MJAreaManager.getCurrentArea() == null) {
			permissionCategory.removePreference(adControlPref);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		permissionCategory = (MJPreferenceCategory) findPreference("pref_key_permission_category");
		adControlPref = (MJPreferenceWithLeftIcon) findPreference("pref_key_setting_ad_control");
		// A click listener is attached only in the CN case. Otherwise the entry is removed.
		if (chinaOnly) {
			adControlPref.setOnPreferenceClickListener(this);
		} else {
			permissionCategory.removePreference(adControlPref);
		}

		hideAdControlIfNoArea();
	}

	@NonNull
	@Override
	protected String getTitle() {
		return getString(R.string.setting_item_permission);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView reads this flag, so it must be set before initView runs.
		chinaOnly = SettingCenter.getInstance().getLanguage() == ELanguage.CN;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		switch (key) {
			case "pref_key_setting_ad_control":
				openPermissionPage(preference);
				break;
		}
		// Returns true for every key, marking the click as consumed.
		return true;
	}

	@Override
	protected int getPreferenceResId() {
		return R.xml.setting_permission;
	}

}

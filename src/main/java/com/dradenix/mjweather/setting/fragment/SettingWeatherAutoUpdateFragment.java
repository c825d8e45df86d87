/*
 * Runs the auto-update settings screen, with an on/off switch and an update interval in hours.
 * initEvent binds both preferences and shows the stored interval with an hour suffix. A switch
 * change is written to SettingPrefer and passed to AutoUpdateManager. Clicking the interval opens
 * a numeric input dialog whose save button validates the value, stores it and updates the summary.
 */
package com.dradenix.mjweather.setting.fragment;

import android.preference.Preference;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.control.MJDialogInputControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithSwitchButton;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.preferences.SettingPrefer;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.update.AutoUpdateManager;

public class SettingWeatherAutoUpdateFragment extends MJPreferenceFragment implements Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener {

	private MJPreferenceWithSwitchButton autoUpdateSwitch;
	private MJPreferenceWithValue intervalPref;

	/**
	 * The input is prefilled with the stored interval. On save it is parsed, rounded to one
	 * decimal and accepted only from 0.5 to 24; an empty or out-of-range value shows a toast, and
	 * an out-of-range value also reopens the dialog.
	 */
	private void showIntervalDialog() {
		MJDialogInputControl.Builder builder = new MJDialogInputControl.Builder(getActivity());
		builder.setTipRes(R.string.setting_unit_hour);
		builder.setInput("间隔小时数", String.valueOf(SettingPrefer.getInstance().getUpdateInterval()), null);
		// The decimal flag permits a decimal point, so the input can be "." alone, which the
		// callback rejects separately.
		builder.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
		builder.setNegativeTextRes(R.string.cancel);
		builder.setPositiveTextRes(R.string.save);
		builder.setTitleRes(R.string.setting_weather_auto_update_interval);
		builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction type) {
				String input = ((MJDialogInputControl) dialog.getControl()).getInputText();
				if (TextUtils.isEmpty(input)) {
					ToastTool.showMessage("输入不能为空");
					return;
				} else if (input.length() > 0 && !input.equals(".")) {
					float hours = Float.parseFloat(input);
					// Rounds to one decimal; 1.26 becomes 12.6, rounds to 13 and divides to 1.3,
					// while 0.44 becomes 0.4 and is rejected.
					hours = Math.round(hours * 10);
					hours = hours / 10;
					if (hours < 0.5 || hours > 24) {
						Toast.makeText(getActivity(), getString(R.string.update_interval_error), Toast.LENGTH_SHORT).show();
						// The reopened dialog shows the stored interval again, not the rejected
						// input.
						showIntervalDialog();
					} else {
						AutoUpdateManager.setUpdateInterval(hours);
						// Float concatenation always prints a decimal, so 2 hours shows as "2.0"
						// followed by the hour string.
						intervalPref.setValueText(hours + getString(R.string.hour));
					}
				} else {
					ToastTool.showMessage(getString(R.string.update_interval_error));
				}
			}
		});
		builder.build().show();
	}

	@Override
	protected int getPreferenceXmlRes() {
		return R.xml.setting_weather_auto_update;
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		autoUpdateSwitch = (MJPreferenceWithSwitchButton) findPreference("pref_key_auto_update");
		autoUpdateSwitch.setOnPreferenceChangeListener(this);
		intervalPref = (MJPreferenceWithValue) findPreference("pref_key_auto_update_interval");
		intervalPref.setValueText(SettingPrefer.getInstance().getUpdateInterval() + getString(R.string.hour));
		intervalPref.setOnPreferenceClickListener(this);
	}

	@Override
	@NonNull
	protected String getPageTitle() {
		return getString(R.string.setting_weather_auto_update);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		switch (preference.getKey()) {
		case "pref_key_auto_update":
			boolean isOpen = (boolean) newValue;
			SettingPrefer.getInstance().setAutoUpdate(isOpen);
			AutoUpdateManager.setAutoUpdateEnabled(isOpen);
			break;
		}
		// Returning true accepts every change so the switch keeps its new state.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		MJLogger.logDebug("devuser", "onPreferenceClick: " + preference.getKey());
		switch (preference.getKey()) {
		case "pref_key_auto_update_interval":
			showIntervalDialog();
			break;
		}
		// Returning false reports the click as not handled by this listener.
		return false;
	}
}

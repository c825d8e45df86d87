/*
 * Runs the settings screen for the notification widget, with a main switch, an extend switch and
 * two colour choices. On resume the switch states are taken from NotifyPreference when it is
 * present, and from SharedPreferences defaults otherwise. The colour summaries are refreshed, and
 * the fragment then registers itself as a shared-preference listener along with a receiver for the
 * "<package>.action.close.main" broadcast; onPause removes both. Each colour dialog stores only
 * the chosen index, and the listener reacts to that write by updating the summaries, mirroring
 * values into NotifyPreference and starting or cancelling NotifyService. The close broadcast
 * recomputes the main switch state the same way onResume does.
 */
package com.dradenix.mjweather.setting.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogListControl;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithSwitchButton;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.notify.NotifyPreference;
import com.dradenix.notify.NotifyService;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class SettingPersonalityWidgetFragment extends MJPreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	MJPreferenceWithSwitchButton widgetSwitchPref;
	MJPreferenceWithSwitchButton extendSwitchPref;
	MJPreferenceWithValue fontColorPref;
	MJPreferenceWithValue backgroundColorPref;
	NotifyPreference notifyPref;
	/**
	 * Created once on the first onResume and then reused, so the same instance is registered in
	 * onResume and unregistered in onPause.
	 */
	NotifyCloseReceiver closeReceiver;
	IntentFilter closeFilter;

	/**
	 * Reads both stored colour indexes (default 0) and refreshes the two summaries; the listener
	 * also calls it after either colour key changes, so the summary follows each dialog choice.
	 */
	private void applyColorSummaries(SharedPreferences sharedPreferences) {
		int fontColor = sharedPreferences.getInt("setting_personality_widget_font_color", 0);
		int backgroundColor = sharedPreferences.getInt("setting_personality_widget_background_color", 0);
		// notifyPref gets the raw stored values, before the range check below.
		if (notifyPref != null) {
			notifyPref.setNotifyTextColor(fontColor);
			notifyPref.setNotifyBackColor(backgroundColor);
		}

		String[] tempResults = getResources().getStringArray(R.array.notify_color_type);
		String[] backResults = getResources().getStringArray(R.array.notify_back_color_type);

		// Clamping keeps the array lookups below from throwing; for example, a stored 7 against a
		// 4-entry array shows entry 0.
		if (fontColor < 0 || fontColor >= tempResults.length) {
			fontColor = 0;
		}
		if (backgroundColor < 0 || backgroundColor >= backResults.length) {
			backgroundColor = 0;
		}

		fontColorPref.setValueText(tempResults[fontColor]);
		backgroundColorPref.setValueText(backResults[backgroundColor]);
	}

	/**
	 * The tapped item index is written straight to SharedPreferences, and that write is what
	 * triggers onSharedPreferenceChanged to update the summary and the notification. Because the
	 * dialog is not cancelable, it closes only by picking an item or pressing the cancel button.
	 */
	private void showBackgroundColorDialog() {
		MJDialogListControl.Builder builder = new MJDialogListControl.Builder(getActivity());
		builder.setItemsRes(R.array.notify_back_color_type, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getPreferenceScreen().getSharedPreferences().edit().putInt("setting_personality_widget_background_color", which).apply();
				dialog.dismiss();
			}
		});
		// Preselects the stored index, or the first item when nothing is stored.
		builder.setSelectedIndex(getPreferenceScreen().getSharedPreferences().getInt(
				"setting_personality_widget_background_color", 0));
		builder.setTitleRes(R.string.notify_bg_color);
		builder.setNegativeTextRes(R.string.cancel);
		builder.setCancelable(false);
		MJDialog dialog = builder.build();
		dialog.show();
	}

	private void showFontColorDialog() {
		MJDialogListControl.Builder builder = new MJDialogListControl.Builder(getActivity());
		builder.setItemsRes(R.array.notify_color_type, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getPreferenceScreen().getSharedPreferences().edit().putInt("setting_personality_widget_font_color", which).apply();
				dialog.dismiss();
			}
		});
		builder.setSelectedIndex(getPreferenceScreen().getSharedPreferences().getInt(
				"setting_personality_widget_font_color", 0));
		builder.setTitleRes(R.string.notify_text_color);
		builder.setNegativeTextRes(R.string.cancel);
		builder.setCancelable(false);
		MJDialog dialog = builder.build();
		dialog.show();
	}

	@Override
	protected int getPreferenceXmlRes() {
		return R.xml.setting_personality_widget;
	}

	/**
	 * Fetches the NotifyPreference instance and binds the preferences by key. The casts throw if
	 * the XML declares other types. onResume and applyColorSummaries use these fields without null
	 * checks, so they must be set before the screen resumes.
	 */
	@Override
	protected void initEvent() {
		super.initEvent();
		notifyPref = NotifyPreference.getInstance(getActivity());

		widgetSwitchPref = (MJPreferenceWithSwitchButton) findPreference("setting_personality_widget_switch");
		extendSwitchPref = (MJPreferenceWithSwitchButton) findPreference("setting_personality_widget_extend");

		fontColorPref = (MJPreferenceWithValue) findPreference("setting_personality_widget_font_color");
		backgroundColorPref = (MJPreferenceWithValue) findPreference("setting_personality_widget_background_color");
		fontColorPref.setOnPreferenceClickListener(this);
		backgroundColorPref.setOnPreferenceClickListener(this);
	}

	@Override
	@NonNull
	protected String getPageTitle() {
		return getString(R.string.setting_personality_widget);
	}

	/**
	 * Undoes both registrations from onResume, so preference changes and close broadcasts are
	 * handled only while the screen is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		if (closeReceiver != null) {
			getActivity().unregisterReceiver(closeReceiver);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		switch (preference.getKey()) {
		case "setting_personality_widget_font_color":
			showFontColorDialog();
			break;
		case "setting_personality_widget_background_color":
			showBackgroundColorDialog();
			break;
		}
		// Returning false reports the click as not handled by this listener.
		return false;
	}

	/**
	 * Values from NotifyPreference override the SharedPreferences defaults (true for switch, false
	 * for extend). isCloseDuringThisStart forces the main switch off; for example, a stored true
	 * with that flag set shows the switch as off.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
		boolean switchChecked = sharedPreferences.getBoolean("setting_personality_widget_switch", true);
		boolean extendChecked = sharedPreferences.getBoolean("setting_personality_widget_extend", false);
		if (notifyPref != null) {
			switchChecked = notifyPref.isNotifyWeatherSwitch();
			extendChecked = notifyPref.isExtendNotificationEnable();
			if (notifyPref.isCloseDuringThisStart()) {
				switchChecked = false;
			}
		}
		widgetSwitchPref.setSwitchChecked(switchChecked);
		extendSwitchPref.setSwitchChecked(extendChecked);
		applyColorSummaries(sharedPreferences);
		// The listener is registered only after the switches and summaries have been synced from
		// storage.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		if (closeReceiver == null) {
			closeReceiver = new NotifyCloseReceiver();
		}
		// The filter is built once; its action is the app's package name plus
		// ".action.close.main", matching the suffix test in the receiver.
		if (closeFilter == null) {
			closeFilter = new IntentFilter();
			closeFilter.addAction(getActivity().getPackageName() + ".action.close.main");
		}
		getActivity().registerReceiver(closeReceiver, closeFilter);
	}

	/**
	 * Dispatches on the changed key. The main switch mirrors its value into notifyPref, starts or
	 * cancels NotifyService, and logs two events with "1" or "0". The extend switch mirrors its
	 * value and restarts the service. Colour keys refresh the summaries and call
	 * startNotifyIfNeeded with whether the new index is 0.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		switch (key) {
		case "setting_personality_widget_switch":
			boolean switchChecked = sharedPreferences.getBoolean(key, true);
			if (notifyPref != null) {
				notifyPref.setNotifyWeatherSwitch(switchChecked);
				// Turning on clears the close-during-this-start flag; turning off records the
				// current time through setNotifyDialogShotTime.
				if (switchChecked) {
					notifyPref.setCloseDuringThisStart(false);
				} else {
					notifyPref.setNotifyDialogShotTime(System.currentTimeMillis());
				}
			}
			if (switchChecked) {
				NotifyService.startNotify(getActivity());
			} else {
				NotifyService.cancelNotify(getActivity());
			}
			EventManager.getInstance().logEventWithParams(EVENT_TAG.SET_NOTIFY_CLICK,
					switchChecked ? "1" : "0");
			EventManager.getInstance().logEventWithParams(EVENT_TAG.SET_NOTIFICATION_CLICK,
					switchChecked ? "1" : "0");
			break;
		case "setting_personality_widget_extend":
			boolean extendChecked = sharedPreferences.getBoolean(
					"setting_personality_widget_extend", false);
			if (notifyPref != null) {
				notifyPref.setExtendNotificationEnable(extendChecked);
			}
			// startNotify is called whether extend was turned on or off.
			NotifyService.startNotify(getActivity());
			break;
		case "setting_personality_widget_font_color":
			applyColorSummaries(sharedPreferences);
			NotifyService.startNotifyIfNeeded(getActivity(),
					sharedPreferences.getInt("setting_personality_widget_font_color", 0) == 0);
			break;
		case "setting_personality_widget_background_color":
			applyColorSummaries(sharedPreferences);
			NotifyService.startNotifyIfNeeded(getActivity(),
					sharedPreferences.getInt("setting_personality_widget_background_color", 0) == 0);
			break;
		}
	}

	/**
	 * 通知栏关闭
	 */
	private class NotifyCloseReceiver extends BroadcastReceiver {
		/**
		 * Ignores a null context, a null intent or an empty action, and acts only on actions
		 * ending in ".action.close.main". It fetches notifyPref through the receiver's context if
		 * it is still null, then applies the same override rules as onResume. Only the main switch
		 * is updated.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null) {
				return;
			}
			String act = intent.getAction();
			if (TextUtils.isEmpty(act)) {
				return;
			}
			if (act.endsWith(".action.close.main")) {
				SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
				boolean checked = sharedPreferences.getBoolean("setting_personality_widget_switch",
						true);
				if (notifyPref == null) {
					notifyPref = NotifyPreference.getInstance(context);
				}
				if (notifyPref != null) {
					checked = notifyPref.isNotifyWeatherSwitch();
					if (notifyPref.isCloseDuringThisStart()) {
						checked = false;
					}
				}
				widgetSwitchPref.setSwitchChecked(checked);
			}
		}
	}
}

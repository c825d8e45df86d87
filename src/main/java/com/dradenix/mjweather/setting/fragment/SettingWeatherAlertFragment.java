/*
 * Runs the weather-alert settings screen, with a subscription switch and morning and night alert
 * times. initView loads the stored hours and minutes from SettingNotificationPrefer, shows them as
 * HH:MM, and removes the two time items when SettingCenter reports alerts disabled. initEvent
 * attaches listeners to preferences found in initView, so initView has to run first. Toggling the
 * switch stores the value, logs an event, syncs push info and shows or hides the time items.
 * Picking a time stores it, updates the summary and syncs push info.
 */
package com.dradenix.mjweather.setting.fragment;

import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import com.dradenix.alarm.clock.AlarmClockData;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceCategory;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithSwitchButton;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.preferences.SettingNotificationPrefer;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.push.info.PushInfoSynchronous;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

public class SettingWeatherAlertFragment extends MJPreferenceFragment implements Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener {
	private static final String TAG = SettingWeatherAlertFragment.class.getSimpleName();

	/**
	 * All four stay at -1 until initView loads the stored values; they are used only to build the
	 * initial summaries.
	 */
	private int morningHour = -1; //早报默认闹钟时间 --点
	private int morningMinute = -1;//早报默认闹钟时间 --分
	private int nightHour = -1;//晚报默认闹钟时间 --点
	private int nightMinute = -1;//晚报默认闹钟时间 --分

	//闹钟 options
	private MJPreferenceWithValue morningAlertPref;
	private MJPreferenceWithValue nightAlertPref;
	private MJPreferenceWithSwitchButton weatherAlertSwitch;
	private MJPreferenceCategory alertCategory;

	private SettingNotificationPrefer alertPrefer;

	/**
	 * 显示闹钟设置项
	 */
	private void showAlertItems() {
		alertCategory.addPreference(morningAlertPref);
		alertCategory.addPreference(nightAlertPref);
		alertCategory.setHideBackground(true);
	}

	/**
	 * 闹钟关闭时，闹钟设置项不显示
	 */
	private void hideAlertItems() {
		alertCategory.removePreference(morningAlertPref);
		alertCategory.removePreference(nightAlertPref);
		alertCategory.setHideBackground(false);
	}

	/**
	 * 时间选择器
	 */
	private void showTimePicker(final MJPreferenceWithValue pref) {
		// The picker starts at the stored time for the key of pref, or at the hour and minutes of a
		// fresh AlarmClockData otherwise. Which stored value gets saved depends on the key of pref.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_custom_time_picker_dialog, null);
		final TimePicker picker = (TimePicker) contentView.findViewById(R.id.timePicker);
		picker.setIs24HourView(true);
		// The defaults from a new AlarmClockData remain only when pref is null or its key matches
		// neither alert.
		AlarmClockData mClockData = new AlarmClockData();
		picker.setCurrentHour(mClockData.hour);
		picker.setCurrentMinute(mClockData.minutes);
		String prefKey = null != pref ? pref.getKey() : null;
		if ("pref_key_mn_morning_alert".equals(prefKey)) {
			picker.setCurrentHour(alertPrefer.getMorningHour());
			picker.setCurrentMinute(alertPrefer.getMorningMinute());
		} else if ("pref_key_mn_night_alert".equals(prefKey)) {
			picker.setCurrentHour(alertPrefer.getNightHour());
			picker.setCurrentMinute(alertPrefer.getNightMinute());
		}
		MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(getActivity());
		builder.setCustomView(contentView);
		builder.setTitleRes(R.string.nut_setting_time);
		builder.setPositiveTextRes(R.string.ok);
		builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction type) {
				// Clearing focus makes a value typed into the picker's text field take effect
				// before hour and minute are read.
				picker.clearFocus();
				int hour = picker.getCurrentHour();
				int minutes = picker.getCurrentMinute();

				if (null != pref) {
					String key = pref.getKey();
					if ("pref_key_mn_morning_alert".equals(key)) {
						// Zero-pads each part below 10; hour 7 and minute 5 give "07:05", while 21
						// and 30 give "21:30".
						String time = (hour < 10 ? "0" + hour : hour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
						pref.setValueText(time);
						//存储时间
						alertPrefer.setMorningHour(hour);
						alertPrefer.setMorningMinute(minutes);
						// The sync runs after the new time has been stored, so it sees the updated
						// value.
						PushInfoSynchronous mPushInfoSynchronous = new PushInfoSynchronous();
						mPushInfoSynchronous.syncAllPushInfo();
					} else if ("pref_key_mn_night_alert".equals(pref.getKey())) {
						String time = (hour < 10 ? "0" + hour : hour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
						pref.setValueText(time);
						//存储时间
						alertPrefer.setNightHour(hour);
						alertPrefer.setNightMinute(minutes);
						PushInfoSynchronous mPushInfoSynchronous = new PushInfoSynchronous();
						mPushInfoSynchronous.syncAllPushInfo();
					}
				}
			}
		});
		builder.show();
	}

	@Override
	protected int getPreferenceXmlRes() {
		return R.xml.setting_weather_alert;
	}

	/**
	 * Uses morningAlertPref, nightAlertPref and weatherAlertSwitch, which are set in initView;
	 * without them this throws.
	 */
	@Override
	protected void initEvent() {
		super.initEvent();

		morningAlertPref.setOnPreferenceClickListener(this);
		nightAlertPref.setOnPreferenceClickListener(this);
		weatherAlertSwitch.setOnPreferenceChangeListener(this);
		MJLogger.logInfo(TAG, "addOnClickListener ");
	}

	/**
	 * Loads the stored alert times, binds the four preferences by key, fills in the time summaries
	 * and hides the time items when alerts are off.
	 */
	@Override
	protected void initView() {
		super.initView();
		alertPrefer = SettingNotificationPrefer.getInstance();
		morningHour = alertPrefer.getMorningHour();//早报默认闹钟时间  点
		morningMinute = alertPrefer.getMorningMinute();//早报默认闹钟时间  分
		nightHour = alertPrefer.getNightHour();//晚报默认闹钟时间

		nightMinute = alertPrefer.getNightMinute();//晚报默认闹钟时间
		morningAlertPref = (MJPreferenceWithValue) findPreference("pref_key_mn_morning_alert");
		nightAlertPref = (MJPreferenceWithValue) findPreference("pref_key_mn_night_alert");
		weatherAlertSwitch = (MJPreferenceWithSwitchButton) findPreference("pref_key_mn_weather_alert");
		alertCategory = (MJPreferenceCategory) findPreference("category_key_mn_alert");

		// Same zero-padding as the picker callback; for example, 8:0 becomes "08:00".
		String morningAlert = (morningHour < 10 ? "0" + morningHour : morningHour) + ":"
				+ (morningMinute < 10 ? "0" + morningMinute : morningMinute);

		String nightAlert = (nightHour < 10 ? "0" + nightHour : nightHour) + ":"
				+ (nightMinute < 10 ? "0" + nightMinute : nightMinute);

		morningAlertPref.setValueText(morningAlert);
		nightAlertPref.setValueText(nightAlert);

		// Both time items come from the XML, so they only need removing when alerts are disabled.
		boolean showAlertItems = SettingCenter.getInstance().isWeatherAlertEnabled();
		if (!showAlertItems) {
			hideAlertItems();
		}
	}

	@Override
	@NonNull
	protected String getPageTitle() {
		return getString(R.string.setting_weather_alert);
	}

	/**
	 * Only the subscription switch is handled, and newValue is cast to boolean for it. Returning
	 * true accepts every change so the switch keeps its new state.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		MJLogger.logInfo(TAG, "key " + preference.getKey() + " --> " + newValue);
		switch (preference.getKey()) {
		//订阅天气提醒 开关
		case "pref_key_mn_weather_alert":
			boolean isOpen = (boolean) newValue;
			alertPrefer.setWeatherAlert(isOpen);
			String isOpenStatue = isOpen ? "1" : "0";
			EventManager.getInstance().logEventWithParams(EVENT_TAG.SET_SUBSCRIBE_PUSH_CLICK, isOpenStatue);

			// Both branches sync push info and differ only in whether the time items are shown or
			// hidden.
			if (isOpen) {
				//开启
				PushInfoSynchronous mPushInfoSynchronous = new PushInfoSynchronous();
				mPushInfoSynchronous.syncAllPushInfo();
				//开启的时候显示出  早晨提醒和夜间提醒
				showAlertItems();

			} else {
				//关闭
				PushInfoSynchronous mPushInfoSynchronous = new PushInfoSynchronous();
				mPushInfoSynchronous.syncAllPushInfo();
				//关闭的时候隐藏  早晨提醒和夜间提醒
				hideAlertItems();

			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		switch (preference.getKey()) {
		case "pref_key_mn_morning_alert":
			//早报闹钟
			showTimePicker(morningAlertPref);
			break;
		case "pref_key_mn_night_alert":
			//晚报闹钟
			showTimePicker(nightAlertPref);
			break;
		default:
			break;
		}
		// Returning false reports the click as not handled by this listener.
		return false;
	}
}

/*
 * Builds the notification settings screen. initPreferences looks up every preference and, when
 * new-message push is off, empties and hides the alert and do-not-disturb categories; initView
 * then registers click and change listeners on the fields. A master-switch change stops or
 * restarts push, removes or re-adds the category children, and stores the flag under
 * MessagePushKey. Every change is then reported as an analytics event and followed by a full
 * push-info sync. onResume rewrites the daily reminder summary as start/end times.
 */
package com.dradenix.mjweather.setting.fragment;

import android.preference.Preference;

import androidx.annotation.NonNull;

import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.MessagePushKey;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceCategory;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithSwitchButton;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.SettingNotificationPrefer;
import com.dradenix.push.MJPushManager;
import com.dradenix.push.info.PushInfoSynchronous;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

/**
 * 通知控制类
 */
public class SettingMessageNotificationFragment extends MJPreferenceFragment implements Preference.OnPreferenceClickListener,
                                                                                        Preference.OnPreferenceChangeListener {
	/**
	 * Tag for the change log written in onPreferenceChange.
	 */
	private static final String TAG = SettingMessageNotificationFragment.class.getSimpleName();
	// 是否接收推送
	private MJPreferenceWithSwitchButton newMessagePref;
	// 每日提醒
	private MJPreferenceWithValue dayRemindPref;
	// 降雨提醒
	private MJPreferenceWithSwitchButton rainRemindPref;
	// 天气灾害提醒
	private MJPreferenceWithSwitchButton disasterRemindPref;
	// 被评论被赞被@
	private MJPreferenceWithSwitchButton commentPref;
	// 好友动态
	private MJPreferenceWithSwitchButton friendUpdatePref;
	// 资讯
	private MJPreferenceWithSwitchButton informationPref;
	// 免打扰
	private MJPreferenceWithSwitchButton notDisturbPref;
	// 实景推送
	private MJPreferenceWithSwitchButton liveviewPushPref;
	// 桌面红点
	private MJPreferenceWithSwitchButton desktopRedpointPref;

	// 提醒分类
	private MJPreferenceCategory alertCategory;
	// 免打扰category
	private MJPreferenceCategory notDisturbCategory;

	/**
	 * 显示所有通知设置项
	 */
	private void attachPreferences() {
		// Re-adds the preferences that resetPreferences removed, using the objects kept in the
		// fields: five to the do-not-disturb category and three to the alert category. The master
		// switch and the desktop red-point switch are never removed.
		alertCategory.setHideBackground(false);
		notDisturbCategory.setHideBackground(false);
		notDisturbCategory.addPreference(friendUpdatePref);
		notDisturbCategory.addPreference(commentPref);
		notDisturbCategory.addPreference(informationPref);
		notDisturbCategory.addPreference(liveviewPushPref);
		notDisturbCategory.addPreference(notDisturbPref);
		alertCategory.addPreference(disasterRemindPref);
		alertCategory.addPreference(rainRemindPref);
		alertCategory.addPreference(dayRemindPref);
	}

	/**
	 * Maps a key to its event tag with value "1" when enabled and "0" otherwise. Keys not listed,
	 * such as rain remind or desktop red point, send nothing here.
	 */
	private void reportPreferenceEvent(String id, boolean isEnable) {
		switch (id) {
			case "pref_key_mn_new_message":
				EventManager.getInstance().onEvent(EVENT_TAG.SET_PUSH_TOTAL_CLICK, booleanToFlag(isEnable));

				break;
			case "pref_key_mn_friend_update":
				EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SET_MOVES_CLICK, isEnable ? "1" : "0");
				break;
			case "pref_key_mn_comment":
				EventManager.getInstance().onEvent(EVENT_TAG.SET_MESSAGE_COMMENT_CLICK, booleanToFlag(isEnable));
				break;
			case "pref_key_mn_information":
				EventManager.getInstance().onEvent(EVENT_TAG.SET_ARTICLE_CLICK, booleanToFlag(isEnable));
				break;
			case "pref_key_mn_disaster_remind":
				EventManager.getInstance().onEvent(EVENT_TAG.SET_MESSAGE_ALERT_CLICK, booleanToFlag(isEnable));

				break;
			case "pref_key_mn_not_disturb":
				EventManager.getInstance().onEvent(EVENT_TAG.SET_MESSAGE_DND_CLICK, booleanToFlag(isEnable));
				break;
			case "pref_key_mn_liveview_psuh":
				EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SET_PUSH_CLICK, isEnable ? "1" : "0");
				break;

			default:
				break;
		}
	}

	/**
	 * removeAll detaches every child of both categories. The fields still hold the objects, which
	 * lets attachPreferences restore them.
	 */
	private void resetPreferences() {
		alertCategory.removeAll();
		notDisturbCategory.removeAll();
		alertCategory.setHideBackground(true);
		notDisturbCategory.setHideBackground(true);
	}
	private void syncPushInfo() {
		new PushInfoSynchronous().syncAllPushInfo();
	}

	/**
	 * Pads each hour and minute below 10 with a leading zero. For example 7:05 morning and 22:30
	 * night give "07:05/22:30".
	 */
	private void updateTimeSummary() {
		SettingNotificationPrefer np = SettingNotificationPrefer.getInstance();
		int startHour = np.getMorningHour();
		int startMinute = np.getMorningMinute();
		int endHour = np.getNightHour();
		int endMinute = np.getNightMinute();
		String start = startHour < 10 ? ("0" + startHour) : startHour + "";
		start += ":";
		start += startMinute < 10 ? ("0" + startMinute) : startMinute + "";
		String end = endHour < 10 ? ("0" + endHour) : endHour + "";
		end += ":";
		end += endMinute < 10 ? ("0" + endMinute) : endMinute + "";

		dayRemindPref.setValueText(start + "/" + end);
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initView() {
		// Uses the fields set in initPreferences, so that method must have run first or these
		// calls hit null.
		super.initView();
		// 绑定点击事件
		dayRemindPref.setOnPreferenceClickListener(this);
		// 绑定勾选事件
		rainRemindPref.setOnPreferenceChangeListener(this);
		// dayRemindPref gets only a click listener, so each preference sending changes here is a
		// switch.
		disasterRemindPref.setOnPreferenceChangeListener(this);
		commentPref.setOnPreferenceChangeListener(this);
		friendUpdatePref.setOnPreferenceChangeListener(this);
		informationPref.setOnPreferenceChangeListener(this);
		notDisturbPref.setOnPreferenceChangeListener(this);
		newMessagePref.setOnPreferenceChangeListener(this);
		liveviewPushPref.setOnPreferenceChangeListener(this);
		desktopRedpointPref.setOnPreferenceChangeListener(this);
		newMessagePref.setOnPreferenceChangeListener(this);
		friendUpdatePref.setOnPreferenceChangeListener(this);
	}

	@Override
	protected void initPreferences() {
		super.initPreferences();
		// 绑定pref，引用类型判断
		newMessagePref = (MJPreferenceWithSwitchButton) findPreference("pref_key_mn_new_message");
		dayRemindPref = (MJPreferenceWithValue) findPreference("pref_key_mn_day_remind");
		rainRemindPref = (MJPreferenceWithSwitchButton) findPreference("pref_key_mn_rain_remind");
		disasterRemindPref = (MJPreferenceWithSwitchButton) findPreference("pref_key_mn_disaster_remind");

		commentPref = (MJPreferenceWithSwitchButton) findPreference("pref_key_mn_comment");
		friendUpdatePref = (MJPreferenceWithSwitchButton) findPreference("pref_key_mn_friend_update");

		informationPref = (MJPreferenceWithSwitchButton) findPreference("pref_key_mn_information");
		notDisturbPref = (MJPreferenceWithSwitchButton) findPreference("pref_key_mn_not_disturb");
		liveviewPushPref = (MJPreferenceWithSwitchButton) findPreference("pref_key_mn_liveview_psuh");
		desktopRedpointPref = (MJPreferenceWithSwitchButton) findPreference("pref_key_mn_destop_redpoint");

		notDisturbCategory = (MJPreferenceCategory) findPreference("category_key_mn_not_disturb");
		alertCategory = (MJPreferenceCategory) findPreference("category_key_mn_alert");

		// 如果没接收推送，隐藏提醒和免打扰分类
		if (!SettingNotificationPrefer.getInstance().isNewMessageEnabled()) {
			resetPreferences();
		}
	}

	@NonNull
	@Override
	protected String getTitle() {
		return getString(R.string.setting_item_message);
	}

	/**
	 * 设置变更事件
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		MJLogger.info(TAG, "key -> " + preference.getKey() + " new value " + newValue);

		String key = preference.getKey();
		switch (key) {
			case "pref_key_mn_new_message":
				// 是否接收推送信息
				final boolean edMessage = (Boolean) newValue;
				if (!edMessage) {
					MJPushManager.stopPush();
					resetPreferences();
				} else {
					MJPushManager.restartPush();
					attachPreferences();
				}

				// Persists the master flag through DefaultPrefer, under the key that
				// MessagePushKey supplies.
				MessagePushKey messagePushKey = new MessagePushKey();
				DefaultPrefer defaultPrefer = new DefaultPrefer();
				defaultPrefer.setBoolean(messagePushKey, edMessage);
				break;

			case "pref_key_mn_not_disturb":
				// Push is restarted whichever way do-not-disturb is switched.
				MJPushManager.restartPush();
				break;

			case "pref_key_mn_friend_update":
			case "pref_key_mn_xiaomo_redpoint":
				RedPointManager.getInstance().updateRedPoint();
				break;
			case "pref_key_mn_destop_redpoint":
				RedPointManager.getInstance().updateRedPoint();
				if (desktopRedpointPref.isChecked()) {
					EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SET_DESKTOP_CLICK, "1");
				} else {
					EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SET_DESKTOP_CLICK, "0");
				}
				break;
			default:
				break;
		}

		// Runs for every key after the switch above. The Boolean cast holds because only switches
		// register for changes.
		reportPreferenceEvent(preference.getKey(), (Boolean) newValue);
		syncPushInfo();
		// Accepts the new value so the switch keeps its state.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// 设置点击事件
		String key = preference.getKey();
		switch (key) {
			case "pref_key_mn_day_remind":
				// onResume refreshes the summary when the user returns from this page.
				NavigationManager.openDayRemindSetting(getActivity());
				break;

			default:
				break;
		}
		// False for every key, so the click is not marked as consumed.
		return false;
	}

	@Override
	protected int getPreferenceResId() {
		return R.xml.setting_message_notification;
	}

	/**
	 * 更新时间显示
	 */
	@Override
	public void onResume() {
		super.onResume();

		updateTimeSummary();
	}

	/**
	 * Gives "1" for true and "0" for false, the flag format the event calls use.
	 */
	private String booleanToFlag(boolean status) {
		if (status) {
			return "1";
		}
		return "0";
	}
}

/*
 * Builds the launcher widget skin settings screen from the preference XML. initView attaches this
 * fragment as click listener to fixed keys and removes the hot-area entry when an installed skin
 * other than "org" is active. It then calls refreshSettings, which loads SkinShopPref and shows
 * the clock-animation state and both background labels. Clicks open list dialogs that store a
 * background index and broadcast a background update on a new thread, or open a confirm dialog
 * that restores defaults and broadcasts a skin reload, or start other pages. Every handler reads
 * skinShopPref, which only refreshSettings assigns.
 */
package com.dradenix.mjweather.setting.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.appwidget.MainThreadSkinUpdate;
import com.dradenix.appwidget.SettingRepeater;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.control.MJDialogListControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceCategory;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithSwitchButton;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.skinshop.SkinInstallerActivity;
import com.dradenix.skinshop.WidgetHotAreaSettingActivity;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.skinshop.util.SkinUtil;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;

public class SettingLauncherPluginSKinFragment extends MJPreferenceFragment implements
                                                                           Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
	/**
	 * 背景原生
	 */
	MJPreferenceWithValue widgetBgOrgPref;
	/**
	 * 背景皮肤
	 */
	MJPreferenceWithValue widgetBgPref;
	/**
	 * Assigned in refreshSettings, which initView calls last, so any click or change callback sees
	 * it set.
	 */
	private SkinShopPref skinShopPref;

	/**
	 * findPreference returns null for a key missing from the XML given by getPreferenceResId, so
	 * each key passed here must exist there. The preference is returned so callers can cast it or
	 * remove it from its category.
	 */
	private Preference bindClickPreference(String key) {
		Preference pref = findPreference(key);
		pref.setOnPreferenceClickListener(this);

		return pref;
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		super.initView();

		// Reused for each binding; only the value held after the hot-area binding is used, by the
		// removal below.
		Preference pref;
		//皮肤商店添加皮肤教程
		pref = bindClickPreference("setting_personality_function_skin_shop_how_add");
		//皮肤商店解决问题
		pref = bindClickPreference("setting_personality_function_skin_shop_solve");
		//还原默认
		pref = bindClickPreference("setting_launcher_plugin_restore_default");

		//桌面插件设置
		pref = bindClickPreference("pre_key_plugins_hot_area_custom");
		// The hot-area entry stays when the skin is not installed or its id matches "org" ignoring
		// case, so the "ORG" id written by restore default also keeps it.
		final String skinName = new SettingRepeater().getSkinId();
		if (SkinUtil.isSkinInstalled(skinName)) {
			if (!skinName.equalsIgnoreCase("org")) {
				//非默认皮肤时移除热区自定义项
				MJPreferenceCategory category = (MJPreferenceCategory) findPreference("widget");
				// The entry is taken out of the "widget" category, so it is neither shown nor
				// clickable.
				category.removePreference(pref);
			}
		}
		//从SD卡安装皮肤
		pref = bindClickPreference("pre_key_Setting_desktop_InstallSkin_sdcard");
		//widget皮肤默认背景色
		widgetBgOrgPref = (MJPreferenceWithValue) bindClickPreference("pre_key_Setting_desktop_widget_bg_org");
		//widget皮肤背景色
		widgetBgPref = (MJPreferenceWithValue) bindClickPreference("pre_key_Setting_desktop_widget_bg");

		// The clock animation switch uses a change listener instead of a click listener, so its
		// new state arrives in onPreferenceChange.
		pref = findPreference("pre_key_clockanim_checkbox_title");
		pref.setOnPreferenceChangeListener(this);
		// Must run after the two background fields above are assigned, since it writes their value
		// text.
		refreshSettings();
	}

	@NonNull
	@Override
	protected String getTitle() {
		return getString(R.string.setting_item_launcher_widget);
	}

	protected void refreshSettings() {
		skinShopPref = SkinShopPref.getInstance();
		MJPreferenceWithSwitchButton pref = (MJPreferenceWithSwitchButton) findPreference("pre_key_clockanim_checkbox_title");
		if (skinShopPref.isClockAnimation()) {
			pref.setChecked(true);
		} else {
			pref.setChecked(false);
		}

		// Both stored background values are indexes into array_widget_bg, so each must be below
		// the array length or the lookup throws.
		final String[] arrays = getResources().getStringArray(R.array.array_widget_bg);
		widgetBgOrgPref.setValueText(arrays[skinShopPref.getWidgetUseBackOrg()] + "");
		widgetBgPref.setValueText(arrays[skinShopPref.getWidgetUseBack()]);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		switch (key) {
			case "pre_key_clockanim_checkbox_title": {
				// The switch delivers its new checked state as a Boolean.
				final boolean state = (Boolean) newValue;
				if (state) {
					//开启
					skinShopPref.setClockAnimation(true);
				} else {
					//关闭
					skinShopPref.setClockAnimation(false);
				}
				break;
			}
			default:
				break;
		}
		// Returning true lets the switch keep the new state.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		switch (key) {
			case "pre_key_Setting_desktop_widget_bg_org": {
				// The current index preselects the matching row in the dialog.
				int index = skinShopPref.getWidgetUseBackOrg();
				MJDialogListControl.Builder builder = new MJDialogListControl.Builder(getActivity());
				builder.setItemsRes(R.array.array_widget_bg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row position in array_widget_bg, the same array
						// refreshSettings reads, so the saved index and the label agree.
						skinShopPref.setWidgetUseBackOrg(which);
						widgetBgOrgPref.setValueText(getActivity().getResources().getStringArray(R.array.array_widget_bg)[which] + "");
						// The broadcast is sent after the index is saved, on a new thread, so
						// receivers read the new value without the dialog callback waiting.
						new Thread() {
							@Override
							public void run() {
								new MainThreadSkinUpdate().sendUpdateBackgroundBroadcast(getActivity());
							}
						}.start();
					}
				});

				builder.setSelectedIndex(index);
				builder.setTitleRes(R.string.dialog_widget_select_bg);
				builder.setNegativeTextRes(R.string.cancel);
				builder.show();
				break;
			}
			// Same flow as the default-background case, but reads and writes widgetUseBack and
			// updates widgetBgPref.
			case "pre_key_Setting_desktop_widget_bg":
				int index = skinShopPref.getWidgetUseBack();
				MJDialogListControl.Builder builder = new MJDialogListControl.Builder(getActivity());
				builder.setItemsRes(R.array.array_widget_bg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						skinShopPref.setWidgetUseBack(which);
						widgetBgPref.setValueText(getActivity().getResources().getStringArray(R.array.array_widget_bg)[which]);
						new Thread() {
							@Override
							public void run() {
								new MainThreadSkinUpdate().sendUpdateBackgroundBroadcast(getActivity());
							}
						}.start();
					}
				});

				builder.setSelectedIndex(index);
				builder.setTitleRes(R.string.dialog_widget_select_bg);
				builder.setNegativeTextRes(R.string.cancel);
				builder.show();
				break;
			//使用默认
			case "setting_launcher_plugin_restore_default": {
				// setCancelable(false) means the dialog closes only through one of its buttons.
				MJDialogDefaultControl.Builder buildertwo = new MJDialogDefaultControl.Builder(getActivity());
				buildertwo.setCancelable(false);
				buildertwo.setTitleRes(R.string.skin_notice);
				buildertwo.setMessageRes(R.string.dialog_back_defaultweight);
				buildertwo.setPositiveTextRes(R.string.ok);
				buildertwo.setNegativeTextRes(R.string.cancel);
				buildertwo.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
						// Only widgetUseBack is reset; widgetUseBackOrg keeps its value. The skin
						// becomes "ORG" and clock animation is turned on, then refreshSettings
						// re-reads all three values into the screen.
						skinShopPref.setWidgetUseBack(0);
						skinShopPref.setCurrentSkin("ORG");
						skinShopPref.setClockAnimation(true);
						refreshSettings();
						// The reload broadcast runs on a new thread after the stored values have
						// changed.
						new Thread() {
							@Override
							public void run() {
								super.run();
								new MainThreadSkinUpdate().sendReloadSkinBroadcast(getActivity());
							}
						}.start();
						//还原默认成功
						Toast.makeText(getActivity(), R.string.dialog_back_defaultweight_ok, Toast.LENGTH_SHORT).show();
					}
				});

				buildertwo.show();
				break;
			}
			//解决WIDGET问题
			case "setting_personality_function_skin_shop_solve":
				NavigationManager.openWidgetSolvePage(getActivity());
				EventManager.getInstance().onEvent(EVENT_TAG.SET_FUNCTION_DETAIL_CLICK, "7");
				break;
			//皮肤商店添加皮肤教程
			case "setting_personality_function_skin_shop_how_add":
				NavigationManager.openSkinHowAddPage(getActivity());
				EventManager.getInstance().onEvent(EVENT_TAG.SET_FUNCTION_DETAIL_CLICK, "6");
				break;
			//从SD卡安装皮肤
			case "pre_key_Setting_desktop_InstallSkin_sdcard":
				Intent skinIntent = new Intent(getActivity(), SkinInstallerActivity.class);
				// The installer receives a "from" extra of 0.
				skinIntent.putExtra("from", 0);
				startActivity(skinIntent);
				break;
			case "pre_key_plugins_hot_area_custom":
				Intent intent = new Intent(getActivity(), WidgetHotAreaSettingActivity.class);
				// The activity starts only when the package manager resolves the intent, so the
				// click does nothing when no activity can take it.
				if (intent.resolveActivity(AppDelegate.getAppContext().getPackageManager()) != null) {
					//可以接收
					startActivity(intent);
				}
				break;
			default:
				break;
		}
		// False for every key, so the click is not marked as consumed.
		return false;
	}

	@Override
	protected int getPreferenceResId() {
		return R.xml.setting_launcher_widget_skin;
	}
}

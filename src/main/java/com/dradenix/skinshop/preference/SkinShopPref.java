/*
 * Gives one access point to skin shop settings: typed wrappers over a SkinPreference store, widget
 * hotspot names and actions, paid skin ids kept as a JSON array, and a static in-memory map of
 * widget flags. Several setters also write the same value to widget or process preferences, so
 * each pair stays in step. Account and device values are read straight from their providers.
 * getInstance must be used, since the constructor is private and creates the backing store.
 */
package com.dradenix.skinshop.preference;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.appwidget.SettingRepeater;
import com.dradenix.appwidget.core.AWPrefer;
import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.appwidget.hotspot.AWCustomAction;
import com.dradenix.appwidget.hotspot.AWHotspotConfig;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.common.MJProperty;
import com.dradenix.preferences.AccountPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.IPreferKey;

import java.util.ArrayList;

public class SkinShopPref {

	private SkinPreference preference;

	/**
	 * Constant names are built from a widget size name plus a hotspot position name, so
	 * getValueKey and getNameKey depend on them matching exactly.
	 */
	public enum VALUEKEYS implements IPreferKey {
		ST_4x2LEFT_VALUE, ST_4x2RIGHT_VALUE, ST_4x2BOTTOM_LEFT_VALUE, ST_4x2BOTTOM_MID_VALUE, ST_4x2BOTTOM_RIGHT_VALUE, ST_4x1LEFT_VALUE, ST_4x1RIGHT_VALUE
	}

	public enum NAMEKEYS implements IPreferKey {
		ST_4x2LEFT_NAME, ST_4x2RIGHT_NAME, ST_4x2BOTTOM_LEFT_NAME, ST_4x2BOTTOM_MID_NAME, ST_4x2BOTTOM_RIGHT_NAME, ST_4x1LEFT_NAME, ST_4x1RIGHT_NAME
	}

	/**
	 * Static and never persisted, so flags live only for the life of the process and default to
	 * false.
	 */
	private static final SparseBooleanArray widgetFlags = new SparseBooleanArray();

	private static SkinShopPref instance;

	private SkinShopPref() {
		initPreference();
	}

	// set
	private void setIntPref(IPreferKey key, int value) {
		preference.setInt(key, value);
	}

	private void setStringPref(IPreferKey key, String value) {
		preference.setString(key, value);
	}

	private void setBooleanPref(IPreferKey key, boolean value) {
		preference.setBoolean(key, value);
	}

	// get
	private boolean getBooleanPref(IPreferKey key, boolean defaultValue) {
		return preference.getBoolean(key, defaultValue);
	}

	private int getIntPref(IPreferKey key, int defaultValue) {
		return preference.getInt(key, defaultValue);
	}

	// key mapping

	private NAMEKEYS getNameKey(EWidgetSize size, EHotspotPosition position) {
		// Builds the constant name by concatenation: ST_4x2 plus BOTTOM_LEFT gives
		// ST_4x2BOTTOM_LEFT_NAME. A pair with no such constant, such as ST_5x1 with LEFT, makes
		// valueOf throw IllegalArgumentException.
		return NAMEKEYS.valueOf(size.name() + position.name() + "_NAME");
	}

	private String getStringPref(IPreferKey key, String defaultValue) {
		return preference.getString(key, defaultValue);
	}

	private VALUEKEYS getValueKey(EWidgetSize size, EHotspotPosition position) {
		return VALUEKEYS.valueOf(size.name() + position.name() + "_VALUE");
	}

	// singleton

	public static synchronized SkinShopPref getInstance() {
		if (instance == null) {
			instance = new SkinShopPref();
		}
		return instance;
	}

	private void initPreference() {
		preference = new SkinPreference();
	}

	public boolean isLogin() {
		return AccountProvider.getInstance().isLoggedIn();
	}

	public void saveHotspotName(String name, EWidgetSize size, EHotspotPosition position) {
		this.setStringPref(getNameKey(size, position), name);
	}

	/**
	 * Stores the action string under the value key, then saves the full action to the hotspot
	 * config; action must be non-null because its field is read at once.
	 */
	public void saveHotspotAction(EWidgetSize size, EHotspotPosition position, AWCustomAction action) {
		MJLogger.log("/////////////////", "被存入的信息" + action.action);
		this.setStringPref(getValueKey(size, position), action.action);

		new AWHotspotConfig().saveAction(size, position, action);
		// 特殊处理几个位置
		if (size == EWidgetSize.ST_4x1) {
			// 4x1左右也是5x1的左右
			if (position == EHotspotPosition.LEFT) {
				new AWHotspotConfig().saveAction(EWidgetSize.ST_5x1, EHotspotPosition.LEFT, action);
			} else if (position == EHotspotPosition.RIGHT) {
				new AWHotspotConfig().saveAction(EWidgetSize.ST_5x1, EHotspotPosition.RIGHT, action);
			}
		} else if (size == EWidgetSize.ST_4x2) {
			// 4x2左右也是5x2的左右
			if (position == EHotspotPosition.LEFT) {
				new AWHotspotConfig().saveAction(EWidgetSize.ST_5x2, EHotspotPosition.LEFT, action);
			} else if (position == EHotspotPosition.RIGHT) {
				new AWHotspotConfig().saveAction(EWidgetSize.ST_5x2, EHotspotPosition.RIGHT, action);
			} else if (position == EHotspotPosition.BOTTOM_LEFT) {
				// 4x2底部修改时也修改5x2
				new AWHotspotConfig().saveAction(EWidgetSize.ST_5x2, EHotspotPosition.BOTTOM_LEFT, action);
			} else if (position == EHotspotPosition.BOTTOM_RIGHT) {
				// No branch handles BOTTOM_MID, so a 4x2 bottom-middle action gets no 5x2 copy.
				new AWHotspotConfig().saveAction(EWidgetSize.ST_5x2, EHotspotPosition.BOTTOM_RIGHT, action);
			}

		}

	}

	public void setWidgetNotAddClose(boolean flag) {
		setBooleanPref(SkinPreference.KeyConstant.WIDGET_NOTADD_CLOSE, flag);
	}

	/**
	 * Written to both this store and the widget preferences; isClockAnimation reads only the
	 * first.
	 */
	public void setClockAnimation(boolean showAnimation) {
		setBooleanPref(SkinPreference.KeyConstant.SKIN_CLOCK_AMIATION, showAnimation);
		new AWPrefer(AppDelegate.getAppContext()).setWidgetAnimation(showAnimation);
	}

	/**
	 * The path also goes to the process preference SKIN_ID, which getProcessSkinId reads back.
	 */
	public void setCurrentSkin(String path) {
		setStringPref(SkinPreference.KeyConstant.SKIN_CURREANT_SKIN, path);
		new ProcessPrefer().setString(ProcessPrefer.KeyConstant.SKIN_ID, path);
	}

	public void setBuyNumber(int number) {
		setIntPref(SkinPreference.KeyConstant.SKIN_BUY_NUMBER, number);
	}


	/**
	 * Changes only the in-memory flag map; nothing is saved.
	 */
	public void setWidgetFlag(int resID, boolean enable) {
		widgetFlags.put(resID, enable);
	}

	public void setApks(String apks) {
		setStringPref(SkinPreference.KeyConstant.SKIN_APKS, apks);
	}

	public void setSkinVersion(int version) {
		setIntPref(SkinPreference.KeyConstant.SKIN_VERSION, version);
	}

	/**
	 * Appends all given ids to the stored list without removing duplicates and saves the whole
	 * list again as JSON: stored ["a"] plus ["b","a"] gives ["a","b","a"].
	 */
	public void addPaySkinIds(ArrayList<String> ids) {
		ArrayList<String> orgIds = getPaySkinIds();
		orgIds.addAll(ids);
		String json = new Gson().toJson(orgIds);
		MJLogger.log("SkinShop add list", json);
		setStringPref(SkinPreference.KeyConstant.PAY_SKIN_ID, json);
	}

	public void setWidgetUseBack(int i) {
		setIntPref(SkinPreference.KeyConstant.WIDGET_USE_BACK, i);
		new AWPrefer(AppDelegate.getAppContext()).setWidgetUseBack(i);
	}

	public void setWidgetUseBackOrg(int i) {
		setIntPref(SkinPreference.KeyConstant.WIDGET_USE_BACK_ORG, i);
		new AWPrefer(AppDelegate.getAppContext()).setWidgetUseBackOrg(i);
	}

	/**
	 * ArrayList.add always returns true, so the list is rewritten on every call and a repeated id
	 * is stored again.
	 */
	public void addPaySkinId(String id) {
		ArrayList<String> ids = getPaySkinIds();
		if (ids.add(id)) {
			String json = new Gson().toJson(ids);
			MJLogger.log("SkinShop add id", json);
			setStringPref(SkinPreference.KeyConstant.PAY_SKIN_ID, json);
		}

	}

	public void clearPaySkinIds() {
		// An empty string makes getPaySkinIds return an empty list.
		setStringPref(SkinPreference.KeyConstant.PAY_SKIN_ID, "");
	}

	public boolean isWidgetNotAddClose() {
		return getBooleanPref(SkinPreference.KeyConstant.WIDGET_NOTADD_CLOSE, false);
	}

	public boolean isClockAnimation() {
		// Defaults to true when never set.
		return getBooleanPref(SkinPreference.KeyConstant.SKIN_CLOCK_AMIATION, true);
	}

	/**
	 * Takes the skin id from the widget settings and upper-cases all of it when it contains "org"
	 * or "ORG": "org" becomes "ORG", "skinorg2" becomes "SKINORG2", while "Org" is returned
	 * unchanged. An empty or null id is returned as it is.
	 */
	public String getWidgetSkinDirectory() {
		String skin = new SettingRepeater().getSkinId();
		if (!TextUtils.isEmpty(skin) && (skin.contains("org") || skin.contains("ORG"))) {
			skin = skin.toUpperCase();
		}
		return skin;
	}

	public String getAccountToken() {
		return new ProcessPrefer().getAccessToken();
	}

	public int getBuyNumber() {
		return getIntPref(SkinPreference.KeyConstant.SKIN_BUY_NUMBER, 0);
	}


	public String getHotspotName(EWidgetSize size, EHotspotPosition position) {
		// Returns "默认" when no name was saved for the slot.
		return this.getStringPref(getNameKey(size, position), "默认");
	}

	public String getHotspotValue(EWidgetSize size, EHotspotPosition position) {
		// Returns "default|default" when no action was saved for the slot.
		return this.getStringPref(getValueKey(size, position), "default|default");
	}

	public boolean isWidgetFlag(int resID) {
		return widgetFlags.get(resID, false);
	}

	public String getAccountId() {
		return new ProcessPrefer().getSnsId();
	}

	public String getProcessSkinId() {
		return new ProcessPrefer().getString(ProcessPrefer.KeyConstant.SKIN_ID, "");
	}

	public String getDeviceProperty() {
		return MJProperty.getVersion();
	}

	public String getApks() {
		return this.getStringPref(SkinPreference.KeyConstant.SKIN_APKS, "");
	}

	public int getSkinVersion() {
		return getIntPref(SkinPreference.KeyConstant.SKIN_VERSION, 0);
	}

	/**
	 * Returns a fresh mutable list each call, empty when nothing is stored; add methods change
	 * this copy and then write it back.
	 */
	public ArrayList<String> getPaySkinIds() {
		String json = getStringPref(SkinPreference.KeyConstant.PAY_SKIN_ID, "");
		MJLogger.log("SkinShop get all", json);
		ArrayList<String> ids = new ArrayList<String>();
		if (!TextUtils.isEmpty(json)) {
			ids = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
			}.getType());
		}
		return ids;
	}

	public String getAccountName() {
		return AccountProvider.getInstance().getAccountKey();
	}

	public int getWidgetUseBack() {
		return getIntPref(SkinPreference.KeyConstant.WIDGET_USE_BACK, 0);
	}

	public int getWidgetUseBackOrg() {
		// Defaults to 1 for the org variant, while the normal variant defaults to 0.
		return getIntPref(SkinPreference.KeyConstant.WIDGET_USE_BACK_ORG, 1);
	}


}

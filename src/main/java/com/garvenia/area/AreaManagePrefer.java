/*
 * Process-wide singleton over BasePreferences that stores city-management flags, strings and ints
 * in the SETTING_PREFERENCE store. Each accessor reads or writes exactly one KeyConstant entry
 * through the inherited get/put methods. When nothing is stored, reads return false, "" or 0. The
 * context is captured once from AppDelegate when the class initializes and is handed to the base
 * constructor.
 */
package com.garvenia.area;

import android.content.Context;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class AreaManagePrefer extends BasePreferences {
    private static AreaManagePrefer instance = null;
    /**
     * This is read during static initialization, so AppDelegate's context is fixed when the class
     * first loads, before any getInstance call constructs the instance.
     */
    private static Context context = AppDelegate.getAppContext();


    /**
     * Synchronization ensures that concurrent first calls create only one instance.
     */
    public static synchronized AreaManagePrefer getInstance() {
        if (instance == null) {
            instance = new AreaManagePrefer();
        }
        return instance;
    }

    private AreaManagePrefer() {
        super(context);
    }

    @Override
    public String getPreferenceName() {
        return PreferenceNameEnum.SETTING_PREFERENCE.toString();
    }

    @Override
    public int getPreferenceMode() {
        // 0 is the numeric value of Context.MODE_PRIVATE.
        return 0;
    }


    /**
     * 设置是否已经取消显示定位入口
     */
    public void setQuickAddLocationCancelled(final boolean isCancelled) {
        super.putBoolean(KeyConstant.KEY_HAS_CANCEL_SHOW_QUICK_ADD_LOCATION, isCancelled);
    }

    /**
     * 是否已经取消显示定位入口
     */
    public boolean isQuickAddLocationCancelled() {
        return super.getBoolean(KeyConstant.KEY_HAS_CANCEL_SHOW_QUICK_ADD_LOCATION, false);

    }
    /**
     * This method and getCitySearchBackgroundUrl read the same key with the same "" default, so
     * they return identical values. The two background-URL setters likewise write the same key.
     */
    public String getCitySearchBackgroundUrlValue() {
        return super.getString(KeyConstant.CITY_SEARCH_BACKGROUND_URL, "");

    }

    public String getCitySearchBackgroundUrl() {
        return super.getString(KeyConstant.CITY_SEARCH_BACKGROUND_URL, "");

    }
    public void setCitySearchBackgroundUrl(String url){
        super.putString(KeyConstant.CITY_SEARCH_BACKGROUND_URL, url);
    }
    public void setCitySearchBackgroundUrlValue(String url){
        super.putString(KeyConstant.CITY_SEARCH_BACKGROUND_URL, url);
    }
    public String getSearchHeaderName() {
        return super.getString(KeyConstant.KEY_CITY_SEARCH_HEADER_NAME, "");

    }

    public void setSearchHeaderName(String HeaderName) {
        super.putString(KeyConstant.KEY_CITY_SEARCH_HEADER_NAME, HeaderName);

    }

    /**
     * Stored as an int rather than a boolean; it returns 0 until a value has been written.
     */
    public int getHideAutoLocationAnimation() {
       return super.getInt(KeyConstant.CITY_HIDE_AUTO_LOCATION_ANIMATION, 0);
    }

    public void setHideAutoLocationAnimation(int hideLocation) {
        super.putInt(KeyConstant.CITY_HIDE_AUTO_LOCATION_ANIMATION, hideLocation);
    }

    /**
     * Also an int flag that returns 0 until it is set.
     */
    public int getHideFirstRunPermissionDialogForever() {
        return super.getInt(KeyConstant.IS_HIDE_FIRST_RUN_PERMISSION_DIALOG_FOREVER, 0);
    }

    public void setHideFirstRunPermissionDialogForever(int isHideFirstRunPermissionDialogForever) {
        super.putInt(KeyConstant.IS_HIDE_FIRST_RUN_PERMISSION_DIALOG_FOREVER, isHideFirstRunPermissionDialogForever);
    }


    public void setHasDeletedLocation(final boolean hasDeleted) {
        super.putBoolean(KeyConstant.KEY_HAS_DELETED_LOCATION, hasDeleted);

    }

    public void setHasMovedLocation(final boolean hasMoved) {

        super.putBoolean(KeyConstant.KEY_HAS_MOVED_LOCATION, hasMoved);
    }

    /**
     * 本地维护的城市管理状态
     */
    public void setAreaManageState(int state) {
        // The state is stored as a raw int with no range check.
        super.putInt(KeyConstant.KEY_AREA_MANAGE_STATE, state);
    }

    /**
     * Keys passed to BasePreferences as IPreferKey; both pairs of background-URL accessors share
     * CITY_SEARCH_BACKGROUND_URL.
     */
    private enum KeyConstant implements IPreferKey {
        KEY_HAS_CANCEL_SHOW_QUICK_ADD_LOCATION,
        KEY_HAS_MOVED_LOCATION,
        KEY_HAS_DELETED_LOCATION,
        KEY_CITY_SEARCH_HEADER_NAME,
        CITY_SEARCH_BACKGROUND_URL,
        CITY_SEARCH_HEADER_CONTENT,
        CITY_HIDE_AUTO_LOCATION_ANIMATION,
        IS_HIDE_FIRST_RUN_PERMISSION_DIALOG_FOREVER,
        KEY_AREA_MANAGE_STATE
    }
}

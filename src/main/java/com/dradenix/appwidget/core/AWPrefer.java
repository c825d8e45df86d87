/*
 * Stores the widget settings in a private preference file named "appwidget_prefer". Typed getters
 * and setters cover animation, update timing and the background choices, and each getter supplies
 * a default when no value is saved. The EWIDGET_SIZE key has no typed accessor here; the widget
 * provider reads and writes it directly as a JSON string.
 */
package com.dradenix.appwidget.core;

import android.content.Context;

import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.tool.preferences.core.IPreferKey;

public class AWPrefer extends BaseProcessSafePreference {


    /**
     * Keys of the preference file. EWIDGET_SIZE holds a JSON array of size names, and RESOLUTION
     * and PRE_TIME have no accessor in this class.
     */
    public enum AWKey implements IPreferKey {
        WIDGET_ANIMATION,
        EWIDGET_SIZE,
        RESOLUTION,
        PRE_TIME,
        WIDGET_USE_BACK,
        WIDGET_USE_BACK_ORG,
        LAST_TRY_UPDATE_TIME,
        UPDATE_WINDOW_TIME,
    }
    public AWPrefer(Context context) {
        super(context, false);
    }

    @Override
    public String getPreferenceName() {
        return "appwidget_prefer";
    }

    @Override
    public int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    public boolean isWidgetAnimation(){
        // Animation is on until something saves false.
        return getBoolean(AWKey.WIDGET_ANIMATION,true);
    }

    public long getLastTryUpdateTime() {
        // A result of 0 means no update attempt has been recorded.
        return getLong(AWKey.LAST_TRY_UPDATE_TIME, 0L);
    }

    public long getUpdateWindowTime() {
        // The default is 5*60*1000 = 300000 ms, which is five minutes.
        return getLong(AWKey.UPDATE_WINDOW_TIME, 5*60*1000L);
    }

    public int getWidgetUseBack() {
        return getInt(AWKey.WIDGET_USE_BACK, 0);
    }

    public int getWidgetUseBackOrg() {
        return getInt(AWKey.WIDGET_USE_BACK_ORG, 1);
    }

    public void setWidgetAnimation(boolean value) {
        putBoolean(AWKey.WIDGET_ANIMATION, value);
    }

    public void setLastTryUpdateTime(long value) {
        putLong(AWKey.LAST_TRY_UPDATE_TIME, value);
    }

    public void setUpdateWindowTime(long value) {
        putLong(AWKey.UPDATE_WINDOW_TIME, value);
    }

    public void setWidgetUseBack(int value){putInt(AWKey.WIDGET_USE_BACK,value);}

    public void setWidgetUseBackOrg(int value){putInt(AWKey.WIDGET_USE_BACK_ORG,value);}
}

/*
 * Remembers a chosen constellation's value, name and id. Each new object is built over the
 * application context. The values are kept in the file named by ACCOUNT_INFO's name(), next to the
 * account data when that matches AccountPrefer's file name.
 */
package com.dradenix.preferences;

import android.content.Context;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class DailyDetailPrefer extends BasePreferences{

    public DailyDetailPrefer() {
        super(AppDelegate.getAppContext());
    }

    @Override
    public String getPreferenceName() {
        // Uses name() rather than toString, so the file name is always the constant's declared
        // name.
        return PreferenceNameEnum.ACCOUNT_INFO.name();
    }

    private enum KeyConstant implements IPreferKey {
        DAILY_DETAIL_CONSTELLATION, DAILY_DETAIL_CONSTELLATION_NAME, DAILY_DETAIL_CONSTELLATION_ID, DAILY_DETAIL_CONSTELLATION_CONTENT_ID
    }

    public void setConstellation(String constellation) {
        this.putString(KeyConstant.DAILY_DETAIL_CONSTELLATION, constellation);
    }

    public String getConstellation() {
        // An empty string means nothing was saved.
        return this.getString(KeyConstant.DAILY_DETAIL_CONSTELLATION, "");
    }

    public void setConstellationName(String name) {
        this.putString(KeyConstant.DAILY_DETAIL_CONSTELLATION_NAME, name);
    }

    public String getConstellationName() {
        return this.getString(KeyConstant.DAILY_DETAIL_CONSTELLATION_NAME, "");
    }

    public void setConstellationId(int id) {
        this.putInt(KeyConstant.DAILY_DETAIL_CONSTELLATION_ID, id);
    }

    public int getConstellationId() {
        // -1 marks that no id was saved, leaving 0 as a storable value.
        return this.getInt(KeyConstant.DAILY_DETAIL_CONSTELLATION_ID, -1);
    }

    @Override
    public int getPreferenceMode() {
        // Private mode, the same as AccountPrefer, so the two agree when they open the same file.
        return Context.MODE_PRIVATE;
    }
}

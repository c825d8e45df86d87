/*
 * Preferences kept in the private "tool" file through BaseProcessSafePreference, so each read and
 * write goes through PreferencesAccessor. Of its keys, only USER_UUID has accessors here.
 */
package com.dradenix.tool.preferences;

import android.content.Context;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.tool.preferences.core.IPreferKey;

public class ToolPrefer extends BaseProcessSafePreference {

    public ToolPrefer() {
        super(AppDelegate.getAppContext(), true);
    }

    @Override
    public String getPreferenceName() {
        return "tool";
    }

    public String getUserUuid() {
        // Returns an empty string until a uuid has been stored.
        return getString(KeyConstant.USER_UUID, "");
    }

    public void setUserUuid(String userUuid) {
        putString(KeyConstant.USER_UUID, userUuid);
    }

    @Override
    public int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    public enum KeyConstant implements IPreferKey {
        IMEI, HAS_SMARTBAR, ANDROID_ID, IMSI, ICCID, USER_UUID, MAC
    }


}

/*
 * Gives the A/B test module its own private preferences file, named from
 * PreferenceNameEnum.AB_TEST and opened with the application context.
 */
package com.dradenix.abtest.data;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class ABTestPreference extends BasePreferences {

    public ABTestPreference() {
        super(AppDelegate.getAppContext(), false);
    }

    @Override
    public int getPreferenceMode() {
        // Context.MODE_PRIVATE
        return 0;
    }

    @Override
    public String getPreferenceName() {
        return PreferenceNameEnum.AB_TEST.toString();
    }

    /**
     * Key set for this file; each constant names one stored entry.
     */
    public enum KeyConstant implements IPreferKey {
        //最后展示事件
        LAST_EVENT_TIME,
        LAST_EVENT_HASH,
    }

}

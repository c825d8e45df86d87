/*
 * Preference key whose name() always returns the fixed string "LoginTypeKey".
 */
package com.dradenix.mjweather.setting;

import com.dradenix.tool.preferences.core.IPreferKey;

public class LoginTypeKey implements IPreferKey {
    @Override
    public String name() {
        return "LoginTypeKey";
    }
}

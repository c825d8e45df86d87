/*
 * Supplies a fixed preference key whose name() always returns "SettingADControlKey".
 */
package com.dradenix.preferences;

import com.dradenix.tool.preferences.core.IPreferKey;

public class SettingADControlKey implements IPreferKey {
    @Override
    public String name() {
        return "SettingADControlKey";
    }
}

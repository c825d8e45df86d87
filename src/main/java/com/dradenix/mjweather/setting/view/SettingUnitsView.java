/*
 * Setting view contract for unit choices: showing the last temperature, speed and pressure units,
 * plus a reset control.
 */
package com.dradenix.mjweather.setting.view;

import com.dradenix.preferences.units.UNIT_PRESSURE;
import com.dradenix.preferences.units.UNIT_SPEED;
import com.dradenix.preferences.units.UNIT_TEMP;

public interface SettingUnitsView extends SettingView {
    void displayLastChoose(UNIT_TEMP temp, UNIT_SPEED speed, UNIT_PRESSURE press);
    void showSpeedHK();
    /**
     * The enabled flag, image resource and color resource together set the reset control's state
     * and look.
     */
    void setResetView(boolean enabled, int imageResId, int colorResId);
}

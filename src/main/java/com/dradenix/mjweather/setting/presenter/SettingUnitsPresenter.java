/*
 * Backs the units settings page. initValues snapshots the stored units and the language-default
 * temperature, wind-speed and pressure units. refreshUnits and onUnitChecked keep the current
 * selection in fields and write it straight to SettingCenter, and updateResetView compares that
 * selection with the defaults to drive the reset control. When the page is left,
 * applyChangedSettings compares the current units with the snapshot; on any difference it drops
 * cached weather, requests a fresh update and tells widgets to redraw. initValues must run first,
 * because every other method uses mSettingCenter.
 */
package com.dradenix.mjweather.setting.presenter;

import android.graphics.Color;
import android.widget.RadioGroup;

import com.dradenix.appwidget.MainThreadSkinUpdate;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.external.broadcast.ExternalBroadcastManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.view.SettingUnitsView;
import com.dradenix.mvpframe.DefaultApi;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.UNIT_PRESSURE;
import com.dradenix.preferences.units.UNIT_SPEED;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import java.util.List;

public class SettingUnitsPresenter extends SettingPresenter<DefaultApi, SettingUnitsView> {
    /**
     * Units currently selected on the page; they are null until refreshUnits runs, and
     * hasUnitsChanged and isAtDefaultUnits read them.
     */
    private UNIT_TEMP mUnitTemp;
    private UNIT_SPEED mUnitSpeed;
    private UNIT_PRESSURE mUnitPressure;
    /**
     * Colours parsed in initValues and passed unchanged to the view's reset control.
     */
    private int grayColor;
    private int blueColor;
    private ELanguage mLanguage;
    /**
     * While true, onUnitChecked ignores every call; onBackClick sets it around its own refresh of
     * the view.
     */
    private boolean mForbidRadioListener;
    /**
     * Ordinals of the units the current language defaults to, compared with the selection by
     * isAtDefaultUnits.
     */
    private int mDefaultPressure;
    private int mDefaultSpeed;
    private int mDefaultTemp;
    /**
     * Ordinals of the stored units at the time initValues ran; applyChangedSettings treats any
     * difference from these as a change to apply.
     */
    private int mSavedTemp;
    private int mSavedSpeed;
    private int mSavedPressure;
    private SettingCenter mSettingCenter;

    public SettingUnitsPresenter(SettingUnitsView view) {
        super(view);
    }

    /**
     * Compares ordinals, so a unit that is picked and then picked back before leaving counts as no
     * change.
     */
    private boolean hasUnitsChanged() {
        return mSavedPressure != mUnitPressure.ordinal() || mSavedSpeed != mUnitSpeed.ordinal() || mSavedTemp != mUnitTemp.ordinal();
    }

    /**
     * All three units must match, so switching only the temperature away from its language default
     * already makes this false.
     */
    private boolean isAtDefaultUnits() {
        return mDefaultPressure == mUnitPressure.ordinal() && mDefaultSpeed == mUnitSpeed.ordinal() && mDefaultTemp == mUnitTemp.ordinal();
    }


    @Override
    public void applyChangedSettings() {
        super.applyChangedSettings();
        if (hasUnitsChanged()) {
            MJLogger.debug("SettingCommonUnitsActivity", "changed: ");
            // Cached weather is dropped for every area so it will be fetched again, and only the
            // current area is updated right away. If the area list is null, nothing is dropped or
            // updated, but the widget broadcast below still goes out.
            List<AreaInfo> allAreas = MJAreaManager.getAllAreas();
            if (allAreas != null) {
                for (AreaInfo aList : allAreas) {
                    WeatherProvider.getInstance().removeWeather(aList);
                }
                new WeatherUpdater().updateWeather(MJAreaManager.getCurrentArea(), null);
            }
            new MainThreadSkinUpdate().sendUpdateAllBroadcast(AppDelegate.getAppContext());
        }
    }

    public void onBackClick() {
        MJLogger.debug("SettingCommonUnitsActivity", "onClick: ");
        EventManager.getInstance().onEvent(EVENT_TAG.SET_UNIT_BCAK);
        mForbidRadioListener = true;
        // The flag is enabled before refreshUnits reads the units, and updateResetView later
        // overwrites it with the result of the default comparison.
        mSettingCenter.setFlagEnabled(true);
        refreshUnits(true);
        updateResetView();
        mForbidRadioListener = false;
    }

    public void refreshUnits(boolean reset) {
        mUnitTemp = mSettingCenter.getUnitTemp();
        mUnitSpeed = mSettingCenter.getUnitSpeed();
        mUnitPressure = mSettingCenter.getUnitPressure();
        // With reset, the values just read are written back, so the stored units match what the
        // page shows.
        if (reset) {
            mSettingCenter.setUnitTemp(mUnitTemp);
            mSettingCenter.setUnitSpeed(mUnitSpeed);
            mSettingCenter.setUnitPressure(mUnitPressure);
        }
        mView.displayLastChoose(mUnitTemp, mUnitSpeed, mUnitPressure);
    }

    public void initValues() {
        mSettingCenter = SettingCenter.getInstance();
        grayColor = Color.parseColor("#cccccc");
        blueColor = Color.parseColor("#4294EA");
        mDefaultPressure = UNIT_PRESSURE.getUnitPressureByCurrentLanguage().ordinal();
        mDefaultSpeed = UNIT_SPEED.getUnitSpeedByCurrentLanguage().ordinal();
        mDefaultTemp = UNIT_TEMP.getUnitTempByCurrentLanguage().ordinal();
        mSavedTemp = mSettingCenter.getUnitTemp().ordinal();
        mSavedSpeed = mSettingCenter.getUnitSpeed().ordinal();
        mSavedPressure = mSettingCenter.getUnitPressure().ordinal();
        mLanguage = mSettingCenter.getLanguage();
    }

    @Override
    protected DefaultApi createApi() {
        return new DefaultApi();
    }

    /**
     * Maps the checked radio id within the group to a unit; an unlisted id leaves the previous
     * unit in place. A unit is stored only when it differs from the stored one, and only a
     * temperature change also sends the external broadcast.
     */
    public void onUnitChecked(RadioGroup group, int checkedId) {
        if (mForbidRadioListener) {
            return;
        }
        boolean changed = false;
        switch (group.getId()) {
            case R.id.unit_rg_temp:
                if (checkedId == R.id.unit_rg_temp_centigrade) {
                    mUnitTemp = UNIT_TEMP.CENTIGRADE;
                } else if (checkedId == R.id.unit_rg_temp_f) {
                    mUnitTemp = UNIT_TEMP.FAHENHEIT;
                }
                if (mUnitTemp != mSettingCenter.getUnitTemp()) {
                    changed = true;
                    mSettingCenter.setUnitTemp(mUnitTemp);
                    ExternalBroadcastManager.sendChangeTemperatureTypeBroadcast();
                }
                break;
            case R.id.unit_rg_wind:
                if (checkedId == R.id.unit_rg_wind_beau) {
                    mUnitSpeed = UNIT_SPEED.BEAUFORT_SCALE;
                } else if (checkedId == R.id.unit_rg_wind_km) {
                    mUnitSpeed = UNIT_SPEED.KILOMETERS_PER_HOUR;
                } else if (checkedId == R.id.unit_rg_wind_mile) {
                    mUnitSpeed = UNIT_SPEED.MILES_PER_HOUR;
                } else if (checkedId == R.id.unit_rg_wind_meter) {
                    mUnitSpeed = UNIT_SPEED.METERS_PER_SECOND;
                } else if (checkedId == R.id.unit_rg_wind_kt) {
                    mUnitSpeed = UNIT_SPEED.KNOT;
                } else if (checkedId == R.id.unit_rg_wind_hk) {
                    mUnitSpeed = UNIT_SPEED.DESCRIP_HK;
                }
                if (mUnitSpeed != mSettingCenter.getUnitSpeed()) {
                    changed = true;
                    mSettingCenter.setUnitSpeed(mUnitSpeed);
                }
                break;
            case R.id.unit_rg_pressure:
                if (checkedId == R.id.unit_rg_pressure_hPa) {
                    mUnitPressure = UNIT_PRESSURE.HECTOPASCAL;
                } else if (checkedId == R.id.unit_rg_pressure_mmHg) {
                    mUnitPressure = UNIT_PRESSURE.MILLIMETERS_OF_MERCURY;
                } else if (checkedId == R.id.unit_rg_pressure_inHg) {
                    mUnitPressure = UNIT_PRESSURE.INCHES_OF_MERCURY;
                } else if (checkedId == R.id.unit_rg_pressure_mbar) {
                    mUnitPressure = UNIT_PRESSURE.MILLIBAR;
                }
                if (mUnitPressure != mSettingCenter.getUnitPressure()) {
                    changed = true;
                    mSettingCenter.setUnitPressure(mUnitPressure);
                }
                break;
            default:
                break;
        }
        // The reset control is recomputed only on an actual change, so rechecking the current
        // choice does nothing.
        if (changed) {
            updateResetView();
        }
    }

    /**
     * Example: if the user picks Fahrenheit while the language default is Centigrade, the
     * temperature ordinals differ, so the flag is stored as false and the view receives false with
     * both colours.
     */
    public void updateResetView() {
        boolean isAtDefaultUnits = isAtDefaultUnits();
        MJLogger.debug("SettingCommonUnitsActivity", "setResetView: " + isAtDefaultUnits);
        mSettingCenter.setFlagEnabled(isAtDefaultUnits);
        mView.setResetView(isAtDefaultUnits, grayColor, blueColor);
    }

    /**
     * Uses the language read once in initValues, so a language change made after that is not seen
     * here.
     */
    public void showSpeedHkIfNeeded() {
        if (mLanguage == ELanguage.HK) {
            mView.showSpeedHK();
        }
    }
}

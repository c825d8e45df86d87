/*
 * Lets the user pick temperature, wind speed and pressure units through three radio groups backed
 * by a SettingUnitsPresenter. onCreate has the presenter initialise its values, then initView puts
 * the buttons into arrays indexed by unit ordinal, attaches the listeners and asks the presenter
 * to refresh the selection, the reset view and the optional wind button. Each check change goes to
 * the presenter and sends a temperature-type broadcast, a click on the reset view goes to the
 * presenter, and onPause asks the presenter to apply the changed settings.
 */
package com.dradenix.mjweather.setting.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradenix.external.broadcast.ExternalBroadcastManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.activity.BaseSettingActivity;
import com.dradenix.mjweather.setting.presenter.SettingUnitsPresenter;
import com.dradenix.mjweather.setting.view.SettingUnitsView;
import com.dradenix.preferences.units.UNIT_PRESSURE;
import com.dradenix.preferences.units.UNIT_SPEED;
import com.dradenix.preferences.units.UNIT_TEMP;

public class SettingCommonUnitsActivity extends BaseSettingActivity<SettingUnitsPresenter> implements SettingUnitsView, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup unitTempGroup, unitWindGroup, unitPressureGroup;
    /**
     * Each button array is indexed by the ordinal of its unit enum, so slot i must hold the button
     * for the i-th declared constant.
     */
    private RadioButton[] tempButtons;
    private RadioButton[] windButtons;
    private RadioButton[] pressureButtons;
    private TextView resetView;

    @Override
    public void displayLastChoose(UNIT_TEMP tempUNIT, UNIT_SPEED windSpeedUnit, UNIT_PRESSURE pressureUnit) {
        // Buttons are picked by each unit's ordinal, so this relies on the slot order filled in
        // initView.
        tempButtons[tempUNIT.ordinal()].setChecked(true);
        windButtons[windSpeedUnit.ordinal()].setChecked(true);
        pressureButtons[pressureUnit.ordinal()].setChecked(true);
    }

    protected void initView() {
        // The arrays are sized from the enums, but the assignments below use fixed indices up to
        // 1, 5 and 3. The enums therefore need at least 2, 6 and 4 constants, or an
        // ArrayIndexOutOfBoundsException follows.
        tempButtons = new RadioButton[UNIT_TEMP.values().length];
        windButtons = new RadioButton[UNIT_SPEED.values().length];
        pressureButtons = new RadioButton[UNIT_PRESSURE.values().length];
        resetView = (TextView) findViewById(R.id.reset);
        unitTempGroup = (RadioGroup) findViewById(R.id.unit_rg_temp);
        unitWindGroup = (RadioGroup) findViewById(R.id.unit_rg_wind);
        unitPressureGroup = (RadioGroup) findViewById(R.id.unit_rg_pressure);
        tempButtons[0] = ((RadioButton) findViewById(R.id.unit_rg_temp_centigrade));
        tempButtons[1] = (RadioButton) findViewById(R.id.unit_rg_temp_f);
        windButtons[0] = ((RadioButton) findViewById(R.id.unit_rg_wind_beau));
        windButtons[1] = (RadioButton) findViewById(R.id.unit_rg_wind_km);
        windButtons[2] = (RadioButton) findViewById(R.id.unit_rg_wind_mile);
        windButtons[3] = ((RadioButton) findViewById(R.id.unit_rg_wind_meter));
        windButtons[4] = (RadioButton) findViewById(R.id.unit_rg_wind_kt);
        windButtons[5] = (RadioButton) findViewById(R.id.unit_rg_wind_hk);
        pressureButtons[0] = ((RadioButton) findViewById(R.id.unit_rg_pressure_hPa));
        pressureButtons[1] = ((RadioButton) findViewById(R.id.unit_rg_pressure_mmHg));
        pressureButtons[2] = ((RadioButton) findViewById(R.id.unit_rg_pressure_inHg));
        pressureButtons[3] = (RadioButton) findViewById(R.id.unit_rg_pressure_mbar);
        resetView.setOnClickListener(this);
        // The listeners are attached before the presenter calls below, so any button checked
        // inside those calls also passes through onCheckedChanged.
        unitTempGroup.setOnCheckedChangeListener(this);
        unitWindGroup.setOnCheckedChangeListener(this);
        unitPressureGroup.setOnCheckedChangeListener(this);
        getPresenter().refreshUnits(false);
        getPresenter().updateResetView();
        getPresenter().showSpeedHkIfNeeded();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        getPresenter().onUnitChecked(group, checkedId);
        // The broadcast is sent on every check change in any of the three groups, not only the
        // temperature group.
        ExternalBroadcastManager.sendChangeTemperatureTypeBroadcast();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset:
                // A click on the reset view is handed to the presenter's onBackClick.
                getPresenter().onBackClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values are initialised before initView because initView ends by calling the presenter's
        // refresh, reset and wind-button methods.
        getPresenter().initValues();
        initView();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Changes are applied on each pause rather than on each check, so leaving the screen by
        // any route hands them to the presenter.
        getPresenter().applyChangedSettings();
    }


    @Override
    protected SettingUnitsPresenter createPresenter() {
        return new SettingUnitsPresenter(this);
    }

    @Override
    public void setResetView(boolean enable, int whiteColor, int enabledColor) {
        if (enable) {
            resetView.setTextColor(whiteColor);
            resetView.setEnabled(false);
        } else {
            resetView.setTextColor(enabledColor);
            resetView.setEnabled(true);
        }
    }

    @Override
    public void showSpeedHK() {
        // Only ever makes slot 5, the unit_rg_wind_hk button, visible; nothing in this class hides
        // it again.
        windButtons[5].setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_unit;
    }
}

/*
 * Shows one toggle for the stored keep-running setting of the weather card. It records one event
 * when the screen opens and another each time the switch is flipped.
 */
package com.dradenix.index.run;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.dradenix.base.MJActivity;
import com.dradenix.card.data.WeatherCardPreference;
import com.dradenix.index.R;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class RunSettingActivity extends MJActivity {
    private ToggleButton runToggle;
    private DefaultPrefer defaultPrefer;
    private WeatherCardPreference weatherCardPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_setting);
        EventManager.getInstance().onEvent(EVENT_TAG.RUN_SET_SHOW);
        defaultPrefer = new DefaultPrefer();
        runToggle = (ToggleButton) this.findViewById(R.id.toggle);
        weatherCardPref = new WeatherCardPreference();
        // The stored value is applied before the listener is attached. Setting the initial state
        // therefore neither writes preferences nor logs a click.
        runToggle.setChecked(weatherCardPref.isKeepRunning());
        runToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change, on or off, also marks the run prompt as asked in the default
                // preferences.
                defaultPrefer.setBoolean(DefaultPrefer.KeyConstant.INDEX_RUN_ASKED, true);
                if (isChecked) {
                    weatherCardPref.setKeepRunning(true);
                    // The event property is "0" when the switch turns on and "1" when it turns
                    // off.
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.RUN_SET_SWITCH_CLICK, "0");
                } else {
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.RUN_SET_SWITCH_CLICK, "1");
                    new WeatherCardPreference().setKeepRunning(false);
                }
            }
        });
    }

}

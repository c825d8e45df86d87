/*
 * Hosts the correction-detail screen by setting its layout; the list itself is built by the
 * fragment in that layout.
 */
package com.dradenix.mjweather.weathercorrect.ui.detail;

import android.os.Bundle;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.R;

public class WeatherCorrectDetailActivity extends MJActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_correct_detail);
    }
}

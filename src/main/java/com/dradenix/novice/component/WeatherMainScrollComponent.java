/*
 * Inflates the weather page scroll guide layout without a parent and returns it unchanged, with no
 * anchor or text.
 */
package com.dradenix.novice.component;

import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;

public class WeatherMainScrollComponent implements Component {


    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_weather_scroll_novice, null);
    }
}

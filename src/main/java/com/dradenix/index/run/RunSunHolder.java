/*
 * Caches the sunrise and sunset text views of a sun row so recycled rows skip the id lookup.
 */
package com.dradenix.index.run;

import android.view.View;
import android.widget.TextView;

import com.dradenix.index.R;

public class RunSunHolder {
    public TextView sunRiseView;
    public TextView sunDropView;

    public RunSunHolder(View convertView) {
        sunRiseView = (TextView) convertView.findViewById(R.id.sun_rise);
        sunDropView = (TextView) convertView.findViewById(R.id.sun_drop);
    }
}

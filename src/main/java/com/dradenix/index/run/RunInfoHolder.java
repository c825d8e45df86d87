/*
 * Caches the six text views of an hourly info row, found once by id, so the adapter can rebind
 * recycled rows without searching the layout again.
 */
package com.dradenix.index.run;

import android.view.View;
import android.widget.TextView;

import com.dradenix.index.R;

public class RunInfoHolder{
    public TextView timeView;
    public TextView gradeView;
    public TextView aqiDescView;
    public TextView tempView;
    public TextView humView;
    public TextView wspdView;

    public RunInfoHolder(View view) {
        timeView = (TextView) view.findViewById(R.id.time);
        gradeView = (TextView) view.findViewById(R.id.grade);
        aqiDescView = (TextView) view.findViewById(R.id.aqi_desc);
        tempView = (TextView) view.findViewById(R.id.temp);
        humView = (TextView) view.findViewById(R.id.hum);
        wspdView = (TextView) view.findViewById(R.id.wspd);
    }
}

/*
 * Layout that inflates layout_24_hour into itself and forwards hourly forecast lists to the
 * contained Today24HourView. initView must run before setIndexTrendData, since hourView stays null
 * until then and initView also prepares its paints.
 */
package com.dradenix.mjsunstroke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradenix.http.sunstroke.bean.SunstrokeMainBean;
import com.dradenix.mjsunstroke.R;

import java.util.List;

public class Hour24View extends RelativeLayout {
    private Today24HourView hourView;

    public Hour24View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Hour24View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(Context context) {
        View parent = LayoutInflater.from(context).inflate(R.layout.layout_24_hour, this, true);
        hourView = (Today24HourView) parent.findViewById(R.id.today_hour_24_view);
        hourView.initPaints();
    }

    public void setIndexTrendData(List<SunstrokeMainBean.hourForecast> targetList) {

        // Each call builds a new LineXInfoEntity with total 60 and interval 3 and passes it along
        // with the list.
        int total = 60;
        int interval = 3;
        LineXInfoEntity entity = new LineXInfoEntity(total,interval);

        hourView.setForecastData(targetList,entity);
    }

}

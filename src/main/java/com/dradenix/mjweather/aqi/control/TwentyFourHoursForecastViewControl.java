/*
 * Binds a 24-hour air-quality trend list by writing its size into a single text view and logging a
 * show event; createView hands back the hourText field instead of an inflated layout.
 */
package com.dradenix.mjweather.aqi.control;

import android.view.View;
import android.widget.TextView;

import com.dradenix.http.weather.entity.AqiDetailEntity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.viewcontrol.MJViewControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 空气质量24小时预报
 */
public class TwentyFourHoursForecastViewControl extends MJViewControl< List<AqiDetailEntity.ResultBean.TrendHourBean>> {

    TextView hourText;

    protected TwentyFourHoursForecastViewControl() {
        super(null);
    }

    @Override
    public View createView() {
        return hourText;
    }



    @Override
    protected void onCreatedView(View rootView) {

    }

    @Override
    public void onBindViewData(List<AqiDetailEntity.ResultBean.TrendHourBean> hourList) {
        // A null or empty list leaves the text and the statistics untouched.
        if (hourList == null || hourList.isEmpty()) {
            return;
        }
        // The bound list is copied before its size is shown, so 24 entries display "hourList
        // size:24".
        List<AqiDetailEntity.ResultBean.TrendHourBean> hourList_24 = new ArrayList<>();
        hourList_24.addAll(hourList);
        hourText.setText("hourList size:" + hourList_24.size());
        EventManager.getInstance().onEvent(EVENT_TAG.AQI_24_SHOW);


    }

    @Override
    protected int getResLayoutId() {
        return 0;
    }
}

/*
 * Stateless binder that finds the restriction section inside the page view on each bind and fills
 * it from the day's mLimitNumber.
 */
package com.dradenix.mjweather.dailydetail.presenter;

import android.text.TextUtils;
import android.view.View;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.view.CarNumberView;
import com.dradenix.weatherprovider.data.ForecastDayList;

/**
 * Shows the day's car-number restriction; the section is hidden when the day has none.
 */
public class CarNumberControl {

    public void bind(ForecastDayList.ForecastDay day, View view) {
        View layout = view.findViewById(R.id.daily_detail_car_number_layout);
        CarNumberView numberView = (CarNumberView) view.findViewById(R.id.daily_detail_car_number_view);
        // If the page has no such section, nothing is shown or hidden.
        if (layout == null || numberView == null) {
            return;
        }
        // A null day and an empty limit string are treated the same: the section is hidden.
        if (day == null || TextUtils.isEmpty(day.mLimitNumber)) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // Child views left from an earlier bind of this page are removed before the new number is
        // set.
        numberView.removeAllViews();
        numberView.setText(day.mLimitNumber);
    }
}

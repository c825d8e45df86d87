/*
 * Hosts the horizontally scrolling AQI trend chart with a fixed y-axis beside it. The labels, the
 * day count, the selected time and the conversion of hourly beans into chart points all come from
 * the AQIForecastViewControl passed in. onCreatedView links the axis to the chart, sizes the axis
 * to the chart's left margin and forwards scroll changes to the chart. setOuterScrolled sets the
 * chart's flag for outer scrolling, and the end of a swipe clears it. A null bind hides the block.
 */
package com.dradenix.mjweather.aqi.control;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenix.http.weather.entity.AqiDetailEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.widget.HorizontalScrollChartParentView;
import com.dradenix.mjweather.aqi.widget.ITrendData;
import com.dradenix.mjweather.aqi.widget.TrendChartView;
import com.dradenix.mjweather.aqi.widget.TrendYAxisView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.viewcontrol.MJViewControl;

import java.util.List;

/**
 * <p>
 * <p/>
 * <p>
 * 空气质量详情_预报图表
 */

public class AqiForecastChartViewControl extends MJViewControl<List<AqiDetailEntity.ResultBean.TrendHourBean>> {
    private HorizontalScrollChartParentView scrollContainer;
    private TrendChartView chartView;
    private TrendYAxisView yAxisView;

    /**
     * Every data method below calls through this control without a null check, so it must be
     * provided.
     */
    AQIForecastViewControl forecastControl;

    public AqiForecastChartViewControl(Context context, AQIForecastViewControl forecastControl) {
        super(context);
        this.forecastControl = forecastControl;
    }

    private List<String> getLabels() {
        return forecastControl.getFiveDaysLabels();

    }

    @Override
    protected int getResLayoutId() {
        return R.layout.aqi_forecast_chart;
    }


    public List<ITrendData> getTrendData() {
        return chartView.getDataList();
    }

    /**
     * Posted to the container's queue, so the scroll runs after any pending layout. The chart
     * turns the index into an x offset.
     */
    public void scrollToPosition(final int position) {
        scrollContainer.post(new Runnable() {
            @Override
            public void run() {
                scrollContainer.smoothScrollTo(chartView.getScrollXForIndex(position), 0);
            }
        });
    }

    public long getForecastTime() {
        return forecastControl.getSelectedTime();
    }

    @Override
    protected void onBindDataNull() {
        super.onBindDataNull();
        hideView();
    }

    @Override
    protected void onCreatedView(View view) {
        scrollContainer = view.findViewById(R.id.aqi_forecast_scroller_container);
        chartView = view.findViewById(R.id.trend_chart_view);
        yAxisView = view.findViewById(R.id.trend_y_axis);
        yAxisView.setChartView(chartView);
        // This cast requires the y-axis to sit inside a LinearLayout. Its width is set to the
        // chart's left margin so that the axis column and the chart's margin match.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) yAxisView.getLayoutParams();
        layoutParams.width = chartView.getLeftMarginSize();
        yAxisView.setLayoutParams(layoutParams);
        scrollContainer.setOnScrollListener(new HorizontalScrollChartParentView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Passes the parent's scroll offsets on, so the chart can follow the horizontal
                // position.
                chartView.onParentScrollChanged(l, t, oldl, oldt);
            }

            @Override
            public void onSwipeEnd(boolean isLeft) {
                // The swipe direction is logged as "1" for left and "2" otherwise, and the
                // outer-scroll flag is cleared once the swipe ends.
                EventManager.getInstance().onEventWithValue(EVENT_TAG.AQI_HOUR_SLIDE, isLeft ? "1" : "2");
                chartView.setScrolledByOuterActor(false);
            }
        });

    }

    @Override
    protected void onBindViewData(List<AqiDetailEntity.ResultBean.TrendHourBean> data) {
        // The hourly beans are rebuilt as chart points around the forecast control's selected time
        // and drawn with its five-day labels and day count.
        chartView.setData(forecastControl.buildTrendData(data, getForecastTime()), getLabels(), forecastControl.getDayCount());
    }


    /**
     * Package-private, so only classes in this package can listen for the chart's move events.
     */
    void setMoveListener(TrendChartView.OnMoveListener listener) {
        chartView.setMoveListener(listener);
    }

    public void setOuterScrolled(boolean scrolled) {
        chartView.setScrolledByOuterActor(scrolled);
    }

}

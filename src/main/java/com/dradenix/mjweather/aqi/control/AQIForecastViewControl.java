/*
 * Builds the forecast section: a strip of days, a one-pixel divider, and, except on low-end
 * devices, an hourly trend chart. Listeners keep the two in step: picking a day scrolls the chart,
 * and moving across the chart selects the matching day. Binding hides the whole section unless
 * there are at least three days of forecast. buildTrendData turns sparse hourly records into a
 * continuous hour-by-hour series with placeholder points. The chart control gets this instance and
 * can read the series, the day count and the day labels.
 */
package com.dradenix.mjweather.aqi.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dradenix.base.AqiValueProvider;
import com.dradenix.http.weather.entity.AqiDetailEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.ForecastDataEntity;
import com.dradenix.mjweather.aqi.entity.TrendHourBean;
import com.dradenix.mjweather.aqi.widget.ITrendData;
import com.dradenix.mjweather.aqi.widget.TrendChartView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.viewcontrol.MJViewControl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AQIForecastViewControl extends MJViewControl<ForecastDataEntity> {
	private LinearLayout container;
	private FiveDaysViewControl fiveDaysControl;
	@Nullable
	private AqiForecastChartViewControl chartControl;
	/**
	 * 6 is used only until a non-empty day list is bound; after that it holds that list's size.
	 */
	private int dayCount = 6;
	/**
	 * Starts at -1 so the first chart move always selects a day.
	 */
	private int selectedIndex = -1;


	public AQIForecastViewControl(Context context) {
		super(context);
	}

	@Override
	protected int getResLayoutId() {
		return R.layout.aqi_forecast_layout;
	}

	@Override
	protected void onCreatedView(View rootView) {
		container = (LinearLayout) rootView.findViewById(R.id.ll_container);
		fiveDaysControl = new FiveDaysViewControl(getContext());
		container.addView(fiveDaysControl.createView());
		//添加分割线
		View inflate = getInflater().inflate(R.layout.aqi_line, null);
		// The divider is inflated without a parent, so its size comes from these params: full
		// width and 1 px high.
		container.addView(inflate, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		//不是低端机，才加载折线图
		if (!DeviceTool.isLowEndDevice()) {
			chartControl = new AqiForecastChartViewControl(getContext(), this);
			container.addView(chartControl.createView());
		}
		addListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fiveDaysControl.onDestroy();
		if (chartControl != null) {
			chartControl.onDestroy();
		}
	}

	private void addListener() {
		fiveDaysControl.setOnItemSelectListener(new FiveDaysViewControl.OnItemSelect() {
			@Override
			public void onItemSelected(int index, AqiDetailEntity.ResultBean.TrendForecastBean bean) {
				if (chartControl != null) {
					chartControl.setOuterScrolled(true);
					chartControl.scrollToPosition(index);
				}
			}
		});
		if (chartControl != null) {
			chartControl.setMoveListener(new TrendChartView.OnMoveListener() {
				@Override
				public void onMove(float x, int index) {
					// Moves that stay inside the same day do not reselect it; only a change of
					// index is passed to the strip.
					if (index != selectedIndex) {
						fiveDaysControl.selectItem(index);
						selectedIndex = index;
					} else {
						//do nothing;
					}
				}
			});
		}
	}

	@Override
	public void onBindViewData(ForecastDataEntity entity) {
		if (entity == null) {
			hideView();
			return;
		}
		List<AqiDetailEntity.ResultBean.TrendForecastBean> trendForecasts = entity.trendForecasts;
		if (trendForecasts == null) {
			hideView();
			return;
		}
		//容错，至少3天的数据
		if (trendForecasts.size() <= 2) {
			hideView();
			return;
		}
		bindForecastDays(entity.trendForecasts);
		if (chartControl != null) {
			// Hourly data is bound only when the chart exists.
			bindHourData(entity.trendHours);
		}
	}

	private void bindForecastDays(List<AqiDetailEntity.ResultBean.TrendForecastBean> data) {
		if (data == null) {
			fiveDaysControl.hideView();
			return;
		}
		if (data.isEmpty()) {
			fiveDaysControl.hideView();
			return;
		}
		dayCount = data.size();
		fiveDaysControl.fillData(data);
		fiveDaysControl.selectToday();
	}

	private void bindHourData(List<AqiDetailEntity.ResultBean.TrendHourBean> hourBeans) {
		if (chartControl == null) {
			return;
		}
		if (hourBeans == null) {
			chartControl.hideView();
			return;
		}
		if (hourBeans.isEmpty()) {
			chartControl.hideView();
			return;
		} else {
			chartControl.fillData(hourBeans);
		}
	}

	/**
	 * 获取当前是哪天的数据
	 */
	public long getSelectedTime() {
		return fiveDaysControl.getFirstTime();
	}

	/**
	 * 填充数据，按照一小时一个数据，缺失的小时用空数据补齐
	 * 默认是当前小时
	 */
	List<ITrendData> buildTrendData(List<AqiDetailEntity.ResultBean.TrendHourBean> hourBeans, long time) {
		// One hour in milliseconds, 3,600,000, which still fits in int arithmetic before being
		// widened to long.
		long HOUR = 1000 * 60 * 60;
		List<ITrendData> trendDatas = new ArrayList<>();
		Calendar startCa = Calendar.getInstance();
		startCa.setTimeInMillis(time);
		startCa.set(Calendar.MINUTE, 0);
		startCa.set(Calendar.SECOND, 0);
		startCa.set(Calendar.MILLISECOND, 0);
		// nextHour is the start time rounded down to the hour. It is the next slot the series
		// expects.
		long nextHour = startCa.getTimeInMillis();
		if (hourBeans != null && !hourBeans.isEmpty()) {

			int size = hourBeans.size();
			for (int i = 0; i < size; i++) {
				AqiDetailEntity.ResultBean.TrendHourBean hourBean = hourBeans.get(i);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(hourBean.time);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// This rounds each record's time down to the hour in the caller's own objects.
				hourBean.time = calendar.getTimeInMillis();
				//temp是数据的上一个整点，hourBean.time是这次的整点
				if (nextHour != 0) {
					// A matching hour is added directly. If the record is later, placeholders fill
					// the gap: with a start of 10:00 and a record at 13:20 (rounded to 13:00),
					// empty points go in for 10, 11 and 12, then the record, and nextHour becomes
					// 14:00. A record earlier than nextHour is still appended, and nextHour still
					// moves on one hour.
					if (nextHour == hourBean.time) {
						//时间重合，直接加入列表
						addHourBean(hourBean, trendDatas);
					} else {
						//时间不重合
						while (nextHour < hourBean.time) {
							addEmptyBean(nextHour, trendDatas);
							nextHour += HOUR;
						}
						addHourBean(hourBean, trendDatas);
					}
					nextHour += HOUR;
				} else {
					addHourBean(hourBean, trendDatas);
				}


			}
			// The series ends 6 days (144 hours) after the rounded start.
			long endTime = startCa.getTimeInMillis() + HOUR * 24 * 6;
			int lastIndex = size - 1;
			AqiDetailEntity.ResultBean.TrendHourBean lastBean = hourBeans.get(lastIndex);
			// If the last record falls before the end, placeholders are added hour by hour until
			// nextHour reaches the end.
			if (lastBean.time < endTime) {
				//填充后边剩余的数据
				while (nextHour < endTime) {
					addEmptyBean(nextHour, trendDatas);
					nextHour += HOUR;
				}
			}
		}
		return trendDatas;
	}

	private void addHourBean(AqiDetailEntity.ResultBean.TrendHourBean hourBean, List<ITrendData> trendDatas) {
		int aqi_value = hourBean.value;
		int colour_level = hourBean.colour_level;
		int colour = Utils.getColor(AqiValueProvider.getAqiMainColor(colour_level));
		// The AQI value is passed twice, and the colour and bubble icon are both derived from the
		// colour level.
		trendDatas.add(new TrendHourBean(hourBean.time, aqi_value, colour_level, colour, aqi_value, hourBean.level, AqiValueProvider.getAqiBubbleIcon(colour_level)));

	}

	private void addEmptyBean(long time, List<ITrendData> trendData) {
		int colour_level = 0;
		int colour = Utils.getColor(AqiValueProvider.getAqiMainColor(colour_level));
		// Placeholders use value -1, level "-" and colour level 0, so the chart can tell gaps from
		// real points.
		trendData.add(new TrendHourBean(time, -1, colour_level, colour, -1, "-", AqiValueProvider.getAqiBubbleIcon(colour_level)));
	}

	public int getDayCount() {
		return dayCount;
	}

	public List<String> getFiveDaysLabels() {
		return fiveDaysControl.getWeekLabels();
	}

	public List<ITrendData> getChartData() {
		if (chartControl != null) {
			return chartControl.getTrendData();
		}
		// Without a chart, each call returns a fresh empty list.
		return new ArrayList<>();
	}
}

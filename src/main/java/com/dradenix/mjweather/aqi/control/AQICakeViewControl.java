/*
 * Drives the top AQI circle: it binds the first city of a list into the circle, shows a
 * publish-time label, and shows a warning label that opens the warning screen when tapped.
 * onCreatedView must run before binding or setAqiWarn, because it assigns the views those methods
 * use. A two-element list is merged into one located entry, with the second entry's value, colour
 * level and level stored as its average. The bound entry is kept in currentBean, and
 * getColourLevel and getAqiValue read from it.
 */
package com.dradenix.mjweather.aqi.control;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dradenix.http.weather.entity.AqiDetailEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.AqiWarnActivity;
import com.dradenix.mjweather.aqi.view.CircleShadowAnimateView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.viewcontrol.MJViewControl;

import java.util.List;

public class AQICakeViewControl extends MJViewControl<List<AqiDetailEntity.ResultBean.CityAqiBean>> {

	AqiDetailEntity.ResultBean.CityAqiBean currentBean;
	CircleShadowAnimateView circleView;
	private TextView publishTimeView;
	private View warnLabel;
	/**
	 * This is read when the label is tapped, so a tap uses the value from the latest setAqiWarn
	 * call.
	 */
	private String warnCity;

	public AQICakeViewControl(Context context) {
		super(context);
	}

	@Override
	protected int getResLayoutId() {
		return R.layout.aqi_top_layout;
	}

	private String formatPublishTime(AqiDetailEntity.ResultBean.CityAqiBean bean) {
		String publishTime;
		long public_time = bean.public_time;
		MJLogger.debug("Cake", " bean.public_time " + bean.public_time);
		// The caption is the hour-and-minute text of public_time, then a space, then the "publish"
		// string.
		publishTime = DateFormatTool.formatHourMinute(public_time).concat(" ").concat(Utils.getString(R.string.publish));
		return publishTime;
	}

	@Override
	protected void onCreatedView(View rootView) {
		circleView = (CircleShadowAnimateView) rootView.findViewById(R.id.dp_circle);
		publishTimeView = (TextView) rootView.findViewById(R.id.tv_publish_time);
		publishTimeView.setVisibility(View.VISIBLE);
		warnLabel = rootView.findViewById(R.id.aqi_warn_label);
		warnLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AqiWarnActivity.start(mContext, warnCity);
				EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_ALERT_CLICK, "1");
			}
		});
	}

	public String getPublishTimeText() {
		return publishTimeView.getText().toString();
	}
	/**
	 * 获取小球的颜色等级
	 */
	public int getColourLevel(){
		// Returns 0 until a list has been bound.
		if (currentBean == null) {
			return 0;
		}
		return currentBean.colour_level;
	}

	/**
	 * 获取小球的aqi值
	 */
	public int getAqiValue() {
		if (currentBean == null) {
			return 0;
		}
		int value = 0;
		// pm25_value takes priority and is truncated, so "35.8" gives 35. An unparsable or zero
		// result falls back to value, and then to averageValue.
		if (currentBean.aqi != null && !TextUtils.isEmpty(currentBean.aqi.pm25_value)) {
			try {
				value = (int) Float.parseFloat(currentBean.aqi.pm25_value);
			} catch (NumberFormatException e) {
			}
		}
		if (value == 0) {
			value = currentBean.value;
		}
		if (value == 0) {
			value = currentBean.averageValue;
		}
		return value;
	}

	public AqiDetailEntity.ResultBean.CityAqiBean getFirstCityBean() {
		List<AqiDetailEntity.ResultBean.CityAqiBean> data = getData();
		if (data != null && !data.isEmpty()) {
			return data.get(0);
		}
		return null;
	}

	@Override
	public void onBindViewData(List<AqiDetailEntity.ResultBean.CityAqiBean> data) {
		// Two entries mean the located city followed by a comparison entry. The caller's list is
		// changed in place, leaving only the merged first entry. An empty list makes data.get(0)
		// below throw.
		if (data.size() == 2) {
			AqiDetailEntity.ResultBean.CityAqiBean bean1 = data.get(0);
			bean1.averageValue = data.get(1).value;
			bean1.averageColourLevel = data.get(1).colour_level;
			bean1.averageLevel = data.get(1).level;
			bean1.isLocation = true;
			data.clear();
			data.add(bean1);
		}
		AqiDetailEntity.ResultBean.CityAqiBean bean = data.get(0);
		// Stored so the getters above reflect the entry now on screen.
		currentBean = bean;
		bindBean(bean);
		publishTimeView.setText(formatPublishTime(bean));
	}

	private void bindBean(AqiDetailEntity.ResultBean.CityAqiBean city) {
		circleView.setAqi(city.value, city.colour_level);
		String desc = getString(R.string.aqi_city_desc);
		if (city.isLocation) {
			circleView.setAverage(city.averageValue, city.averageLevel);
			desc = !TextUtils.isEmpty(city.nearby) ? city.nearby : desc;
			//截断过长的地名
			if (!TextUtils.isEmpty(city.nearby) && city.nearby.contains(" ")) {
				String[] split = desc.split(" ");
				String placeName = split[0];
				if (split.length == 2 && !TextUtils.isEmpty(placeName) && placeName.length() >= 6) {
					// The result has the form "ABC...GH 2km": the first three characters, "...",
					// and the last two characters of a name at least 6 characters long, then the
					// second part.
					desc = placeName.substring(0, 3) + "..." + placeName.substring(placeName.length() - 2, placeName.length()) + " " + split[1];
				}

			}
			circleView.setShowProgressLine(true);
		}
		circleView.setAQIDesc(desc);
		circleView.setAQILevelDesc(city.level);
		// The path is updated before invalidating, so the redraw uses the new value.
		circleView.updatePath();
		circleView.invalidate();
		circleView.startAnimationDelayed(1000);
	}

	public void setAqiWarn(String warn_city) {
		warnCity = warn_city;
		// Null or empty hides the label. Each non-empty call reports a show event, even if the
		// label was already visible.
		if (TextUtils.isEmpty(warn_city)) {
			warnLabel.setVisibility(View.GONE);
		} else {
			warnLabel.setVisibility(View.VISIBLE);
			EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_ALERT_SHOW);
		}
	}
}

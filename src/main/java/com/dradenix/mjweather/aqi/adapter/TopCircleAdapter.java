/*
 * Feeds a cover-flow widget with one animated AQI circle per city in the public items list. That
 * list must be assigned before the widget asks for a count or an item, because getCount and
 * getItem read it directly. For the located city the circle also shows an average value and a
 * progress line, and it uses the nearby place name as its caption, shortened when long.
 */
package com.dradenix.mjweather.aqi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.fancycoverflow.FancyCoverFlowAdapter;
import com.dradenix.http.weather.entity.AqiDetailEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.view.CircleShadowAnimateView;
import com.dradenix.mjweather.setting.fragment.SettingDevelopConsoleFragment;

import java.util.List;

public class TopCircleAdapter extends FancyCoverFlowAdapter {

	public List<AqiDetailEntity.ResultBean.CityAqiBean> items;
	private Context context;

	@Override
	public View getCoverFlowItem(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.aqi_cake_layout, viewGroup, false);
			holder = new ViewHolder();
			holder.circleView = (CircleShadowAnimateView) view.findViewById(R.id.dp_circle);
			// The holder is stored under a view-id key rather than the plain tag, and it is read
			// back with the same key below.
			view.setTag(R.id.dp_circle, holder);
		} else {
			holder = (ViewHolder) view.getTag(R.id.dp_circle);
		}
		if (SettingDevelopConsoleFragment.isDevelopMode()) {
			// In develop mode each page gets a green background.
			view.setBackgroundColor(Color.GREEN);
		}
		AqiDetailEntity.ResultBean.CityAqiBean city = getItem(i);
		holder.circleView.setAqi(city.value, city.colour_level);
		String desc = view.getContext().getString(R.string.aqi_city_desc);
		if (city.isLocation) {
			holder.circleView.setAverage(city.averageValue, city.averageLevel);
			desc = !TextUtils.isEmpty(city.nearby) ? city.nearby : desc;
			//截断过长的地名
			if (!TextUtils.isEmpty(city.nearby) && city.nearby.contains(" ")) {
				String[] split = desc.split(" ");
				String placeName = split[0];
				// Shortening applies only when the caption splits into exactly two parts and the
				// first part has at least 6 characters: "ABCDEFGH 2km" becomes "ABC...GH 2km"
				// (first three characters, "...", last two).
				if (split.length == 2 && !TextUtils.isEmpty(placeName) && placeName.length() >= 6) {
					desc = placeName.substring(0, 3) + "..." + placeName.substring(placeName.length() - 2, placeName.length()) + " " + split[1];
				}

			}
			holder.circleView.setShowProgressLine(true);
		}
		holder.circleView.setAQIDesc(desc);
		holder.circleView.setAQILevelDesc(city.level);
		holder.circleView.invalidate();
		// Each bind restarts the circle animation after a 1000 ms delay.
		holder.circleView.startAnimationDelayed(1000);

		return view;
	}

	@Override
	public AqiDetailEntity.ResultBean.CityAqiBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int i) {
		// The item id is simply the position.
		return i;
	}

	static class ViewHolder {
		CircleShadowAnimateView circleView;
	}
}

/*
 * Shows a ranked list of cities by air quality and can flip the displayed order without re-sorting
 * the data. getItemAt maps each screen position to the underlying item, and getView derives the
 * rank number from the same flag, so rows and numbers always reverse together. Rows for the
 * located city are given their own view type, so recycling never hands a row with the location
 * layout to an ordinary city.
 */
package com.dradenix.mjweather.aqi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.base.MJBaseAdapter;
import com.dradenix.http.weather.entity.CityRankEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.DrawableUtils;
import com.dradenix.tool.Utils;

public class RankAdapter extends MJBaseAdapter<CityRankEntity.ResultBean> {

	private boolean ascending = true;

	public void toggleOrder() {
		ascending = !ascending;
	}

	public RankAdapter(Context context) {
		super(context);
	}

	public CityRankEntity.ResultBean getItemAt(int position) {
		// In descending mode the index is mirrored: with 10 items, position 0 reads item 9 and
		// position 9 reads item 0.
		return getItem(ascending ? position : getCount() - position - 1);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 marks located rows; the values must stay below the count of 2 returned above.
		return getItemAt(position).is_located ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityRankEntity.ResultBean item = getItemAt(position);
		ViewHolder holder;
		if (convertView == null) {
			// The layout is chosen only when a fresh view is inflated; recycled views are
			// matched by view type, and the iv_location check below sets the marker.
			convertView = mInflater.inflate(item.is_located? R.layout.item_aqi_rank_info_location:R.layout.item_aqi_rank_info, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The ordinary row layout may lack the marker, so findViewById can return null and the
		// visibility calls are skipped.
		if(convertView.findViewById(R.id.iv_location)!=null){
			if(item.is_located){
				convertView.findViewById(R.id.iv_location).setVisibility(View.VISIBLE);
			}else {

				convertView.findViewById(R.id.iv_location).setVisibility(View.GONE);
			}
		}

		// The rank follows the same mirroring as getItemAt: with 10 items in descending mode,
		// position 0 shows 10, which is item 9's place plus one.
		holder.rankView.setText((ascending ? (position + 1) : (getCount() - position)) + "");
		holder.provinceView.setText(item.province_name);
		holder.levelView.setText(String.valueOf(item.aqi));
		holder.levelView.setBackgroundDrawable(DrawableUtils.createLevelDrawable(item.colour_level));
		// Both branches set a background so a recycled row that was highlighted for the current
		// city does not keep that colour.
		if (item.is_currentCity == 1) {
			convertView.setBackgroundColor(Utils.getColor(R.color.black_20p));
		}else {
			convertView.setBackgroundResource(R.drawable.selector_aqi_item);
		}
		holder.addressView.setText(item.city_name);
		return convertView;
	}

	public boolean isAscending() {
		return ascending;
	}

	/**
	 * Caches the four text views so each rebind avoids repeated findViewById lookups.
	 */
	private static class ViewHolder {

		private TextView rankView;
		private TextView addressView;
		private TextView provinceView;
		private TextView levelView;

		public ViewHolder(View view) {
			rankView = (TextView) view.findViewById(R.id.tv_rank);
			addressView = (TextView) view.findViewById(R.id.tv_address);
			provinceView = (TextView) view.findViewById(R.id.tv_address_province);
			levelView = (TextView) view.findViewById(R.id.tv_level);
		}
	}
}

/*
 * Shows cities in a grid: the caller hands over a list through setCityItems, and getView inflates
 * a new griditem_city cell for each position and fills it according to displayMode. getCount reads
 * the list directly, so setCityItems must be given a non-null list before the grid asks for its
 * size. Mode 1 shows the city plus its province, mode 3 shows only the city name centred, and any
 * other mode leaves the cell's text unset.
 */
package com.dradenix.mjweather.setting.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.areamanagement.entity.CityItemRecord;
import com.dradenix.mjweather.R;

import java.util.List;

/**
 * 城市列表
 */
public class CityGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Kept by reference as given; nothing here calls notifyDataSetChanged, so a changed list is
     * only picked up when the grid next asks for views.
     */
    private List<CityItemRecord> cityItems;

    /**
     * Defaults to 3, so cells show only the centred city name until setDisplayMode is called.
     */
    private int displayMode = 3;


    public CityGridAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设置要显示的数据
     *
     * @param cityItems 城市数据
     */
    public void setCityItems(
            List<CityItemRecord> cityItems) {
        this.cityItems = cityItems;
    }

    /**
     * 设置显示模式：1 显示城市名和省份名，3 只显示居中的城市名，其他值不填充文字
     *
     * @param flag 显示模式
     */
    public void setDisplayMode(final int flag) {
        displayMode = flag;
    }


    public int getCount() {
        return cityItems.size();
    }

    public Object getItem(final int position) {
        // Returns the position itself as a boxed Integer, not the CityItemRecord at that position.
        return position;
    }

    public long getItemId(final int position) {
        return position;
    }

    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        // convertView is never reused, so every call inflates a new cell.
        LinearLayout layout = (LinearLayout) inflater
                .inflate(R.layout.griditem_city, parent, false);

        // A position outside the list still gets a cell, but it is returned with no text set.
        if (position >= 0 && position < cityItems.size()) {
            final CityItemRecord cityItem = cityItems.get(position);
            final String cityName = cityItem.cityName;
            final String parentName = cityItem.provinceName;
            final TextView cityNameTextView = (TextView) layout.findViewById(R.id.griditem_city_name);
            final TextView parentNameTextView = (TextView) layout.findViewById(R.id.griditem_city_parent);
            switch (displayMode) {
                case 1:
                    cityNameTextView.setText(cityName);

                    parentNameTextView.setVisibility(View.VISIBLE);
                    // For example, province name B gives the parent label the text " - B" next to
                    // the city name.
                    parentNameTextView.setText(" - " + parentName);
                    break;

                case 3:
                    // In mode 3 the parent label's visibility is not touched, so it stays as the
                    // layout defines it.
                    layout.setGravity(Gravity.CENTER);

                    cityNameTextView.setText(cityName);
                    break;
            }
        }
        return layout;
    }

}

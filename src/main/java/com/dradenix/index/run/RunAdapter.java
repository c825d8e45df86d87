/*
 * Feeds a list view with hourly run-forecast rows and sunrise/sunset rows. The caller passes the
 * hour list to setItems and switches the full view with setShowAll. Both setters store the new
 * state and ask the list to redraw. getCount shows at most 13 rows until showAll is on. getView
 * picks the row layout from each item's type, keeps a holder in the view's tag, and rebinds that
 * holder when a view is recycled. Info rows take their text from the item. Sun rows read the
 * current area's weather again on every bind.
 */
package com.dradenix.index.run;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.index.RunResp;
import com.dradenix.index.R;
import com.dradenix.index.common.IndexUtils;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.List;

class RunAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy; null gives zero rows.
     */
    private List<RunResp.HourForecastsBean> items;
    private boolean showAll;

    public RunAdapter() {
        this.inflater = LayoutInflater.from(AppDelegate.getAppContext());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A grade of zero or below and an empty AQI description both show the shared placeholder
     * string. Temperature, humidity and wind speed go through format resources. The grade badge
     * background is built from the grade value.
     */
    private void bindInfo(RunInfoHolder holder, RunResp.HourForecastsBean item) {
        holder.timeView.setText(item.formatTime);
        holder.gradeView.setText(item.grade <= 0 ? DeviceTool.getString(R.string.run_empty_str) : String.valueOf(item.grade));
        holder.aqiDescView.setText(TextUtils.isEmpty(item.aqiDesc) ? DeviceTool.getString(R.string.run_empty_str) : item.aqiDesc);
        holder.tempView.setText(DeviceTool.getStringFormatted(R.string.run_unit_temp, item.temp));
        holder.humView.setText(DeviceTool.getStringFormatted(R.string.run_unit_hum, item.hum));
        holder.wspdView.setText(DeviceTool.getStringFormatted(R.string.run_unit_wspd, item.wspd));
        holder.gradeView.setBackgroundDrawable(IndexUtils.createGradientBackground(1, item.grade));
    }

    /**
     * Uses the third daily forecast (index 2) of the current area and needs at least four days.
     * Otherwise it returns early, and the views keep whatever text they already hold.
     */
    private void bindSun(RunSunHolder holder) {
        AreaInfo currentArea = MJAreaManager.getCurrentArea();
        Weather weather = WeatherProvider.getInstance().getWeather(currentArea);
        if (weather == null || weather.mDetail == null || weather.mDetail.mForecastDayList == null || weather.mDetail.mForecastDayList.mForecastDay == null || weather.mDetail.mForecastDayList.mForecastDay.size() <= 3)
            return;
        holder.sunRiseView.setText(DateFormat.format(DeviceTool.getString(R.string.run_sun_rise), weather.mDetail.mForecastDayList.mForecastDay.get(2).mSunRise));
        holder.sunDropView.setText(DateFormat.format(DeviceTool.getString(R.string.run_sun_drop), weather.mDetail.mForecastDayList.mForecastDay.get(2).mSunSet));
    }

    /**
     * Must match the two values getItemViewType returns. The list then recycles a view only into a
     * position of the same type, so the tag cast in getView holds.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setItems(List<RunResp.HourForecastsBean> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        // Collapsed list shows at most 13 rows
        return showAll ? items.size() : Math.min(13, items.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Items with type 1 become sun rows; every other type becomes an info row.
        if (items != null && items.get(position).type == 1)
            return 1;
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        MJLogger.debug("RunAdapter", "getView type = " + itemType);
        // A new view gets a holder stored in its tag; a recycled view reuses the holder already in
        // its tag.
        if (convertView == null) {
            switch (itemType) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_run_info, null);
                    RunInfoHolder holder = new RunInfoHolder(convertView);
                    convertView.setTag(holder);
                    bindInfo(holder, items.get(position));
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_run_sun, null);
                    RunSunHolder holder1 = new RunSunHolder(convertView);
                    convertView.setTag(holder1);
                    bindSun(holder1);
                    break;
            }
        } else {
            MJLogger.debug("devtag", "getView: " + position);
            switch (itemType) {
                case 0:
                    bindInfo((RunInfoHolder) convertView.getTag(), items.get(position));
                    break;
                case 1:
                    bindSun((RunSunHolder) convertView.getTag());
                    break;
                default:
                    break;
            }
        }
        // Rows alternate by position parity: row 0 is light grey, row 1 white, row 2 grey again.
        convertView.setBackgroundColor(((position & 1) == 0) ? 0xfff7f7f7 : 0xffffffff);
        return convertView;
    }
}

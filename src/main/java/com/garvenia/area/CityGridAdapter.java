/*
 * Grid adapter for city tiles that highlights cities already in the caller's added-area list and
 * reports taps to a Handler. Each getView inflates a new tile. For a location record, it shows the
 * located district's brief name once a location has been added. Tiles already added are shown in
 * blue. Taps are throttled to one per second and become either message 112 or message 1002, which
 * carries the CityItemRecord under the key "city". For 1002, an analytics event is also logged,
 * chosen by fromSource ("hot" or "scen"). The hasLocation flag is computed once, in the
 * constructor.
 */
package com.garvenia.area;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.areamanagement.entity.CityItemRecord;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.List;

/**
 * 描述：城市表格Adapter
 */
public class CityGridAdapter extends BaseAdapter {


    /**
     * Starts at 0, so the first tap always passes isClickAllowed.
     */
    private long lastClickTime;
    private final LayoutInflater inflater;

    private Context context;
    private List<CityItemRecord> cityRecords;
    private List<AreaInfo> areaInfos;
    /** 已添加的地区中是否包含定位 */
    private boolean hasLocation;
    /**
     * Stays 0 when the five-argument constructor is used, so that path never matches
     * ME_REQUEST_CODE (17).
     */
    private int requestCode;

    /**
     * Sets the flag if any added area is a location. It runs only from the constructor, so the
     * flag reflects addedAreas as they were at construction.
     */
    private void updateLocationFlag() {
        for (int i = 0; i < areaInfos.size(); i++) {
            if (areaInfos.get(i).isLocation) {
                hasLocation = true;
            }
        }
    }

    /** 获取显示在城市标题的名称 */
    private String getCityDisplayName(final int cityId, final boolean isLocation) {
        AreaInfo area;
        // 如果定位的话，需要获取当前定位的区域地址
        if (isLocation) {
            area = MJAreaManager.getLocationArea();
        } else {
            area = MJAreaManager.getAreaByCityId(cityId);
        }
        // 用cityBriefName显示的话，要用区县名
        final Weather weather = WeatherProvider.getInstance().getWeather(area);
        // The brief name is shown only when the weather detail has a non-empty cityBriefName and a
        // location is already among the added areas. Any other case falls back to the generic
        // location string.
        if (weather != null && weather.mDetail != null && !TextUtils.isEmpty(weather.mDetail.cityBriefName) && isLocationAdded()) {
            return weather.mDetail.cityBriefName;
        } else {
            return context.getResources().getString(R.string.location);
        }
    }

    /**
     * A matching cityId counts only when its location flag also matches. For a location query, any
     * added location entry counts whatever its id. Example: with added [{cityId 5, location}],
     * hasCity(9, true) is true through the else branch, while hasCity(5, false) is false because
     * the id matches but the flag does not.
     */
    private boolean hasCity(final int cityId, final boolean isLocation) {
        MJLogger.log("MJCityId", "cityId = " + cityId);
        for (int i = 0; i < areaInfos.size(); i++) {
            if (areaInfos.get(i).cityId == cityId) {
                if (areaInfos.get(i).isLocation == isLocation) {
                    return true;
                }
            } else if (isLocation) {
                if (areaInfos.get(i).isLocation) {
                    return true;
                }
            }

        }
        return false;
    }

    /** 判断是否允许点击 */
    public boolean isClickAllowed() {
        // Example: with lastClickTime 5000, a tap at 5800 gives 800, so it is rejected and the
        // timestamp is left unchanged. A tap at 6100 gives 1100, so it is allowed and the
        // timestamp becomes 6100. Math.abs also lets a tap through after the clock jumps back by
        // more than a second.
        if (Math.abs((System.currentTimeMillis() - lastClickTime)) > 1000) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        return cityRecords.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position, not the CityItemRecord.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        // The convertView is ignored and a new tile is inflated each time, so no colour or
        // background is carried over from a recycled tile.
        final LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.city_search_grid_item, viewGroup, false);
        final LinearLayout llGridItem = (LinearLayout) itemView.findViewById(R.id.ll_griditem_city_name);
        final TextView gridItemCityName = (TextView) itemView.findViewById(R.id.griditem_city_name);
        final CityItemRecord cityItem = cityRecords.get(position);
        final int cityID = cityItem.cityID;
        String cityName = cityItem.cityName;
        if (cityItem.isLocation) {
            cityName = getCityDisplayName(cityID, true);
        }
        itemView.setGravity(Gravity.CENTER);
        gridItemCityName.setText(cityName);
        if (!TextUtils.isEmpty(cityName) && cityName.length() > 6) {
            gridItemCityName.setSelected(true);
        }
        //如果是新增定位Item
        if ((position == 0) && cityItem.isLocation) {
            gridItemCityName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.city_search_location, 0, 0, 0);
            if (isLocationAdded()) {
                gridItemCityName.setTextColor(ContextCompat.getColor(context, R.color.blue));
            } else {
                gridItemCityName.setTextColor(ContextCompat.getColor(context, R.color.city_search_item_text_selector));
            }

        } else if (hasCity(cityID, cityItem.isLocation)) {
            gridItemCityName.setTextColor(ContextCompat.getColor(context, R.color.blue));
            llGridItem.setBackgroundResource(R.drawable.city_search_grid_click_pressed);
        } else {
            llGridItem.setBackgroundResource(R.drawable.add_city_search_grid_click_bg);
            gridItemCityName.setTextColor(ContextCompat.getColor(context, R.color.city_search_item_text_selector));
        }
        llGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickAllowed()) {
                    return;
                }
                // The record is fetched again at tap time using the captured position.
                final CityItemRecord cityItem = cityRecords.get(position);
                final int cityID = cityItem.cityID;
                Bundle bundle;
                Message msg = new Message();
                // If requestCode equals ME_REQUEST_CODE, an already-added city still produces
                // message 1002 instead of 112.
                if (hasCity(cityID, cityItem.isLocation) &&  requestCode != AddAreaActivity.ME_REQUEST_CODE) {
                    msg.what = 112;
                } else {
                    // A fromSource other than "hot" or "scen" logs no event, but message 1002 is
                    // still sent.
                    if (fromSource != null && !TextUtils.isEmpty(fromSource)) {
                        if (fromSource.equals("hot")) {
                            if (!cityItem.isLocation) {
                                EventManager.getInstance().onEvent(EVENT_TAG.CITY_ADD, "1");
                            } else {
                                EventManager.getInstance().onEvent(EVENT_TAG.CITY_ADD, "4");
                            }
                        } else if (fromSource.equals("scen")) {
                            EventManager.getInstance().onEvent(EVENT_TAG.CITY_ADD, "2");
                        }
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("city", cityItem);
                    msg.what = 1002;
                    msg.obj = bundle;
                }
                handler.sendMessage(msg);
            }
        });
        return itemView;
    }

    private String fromSource;
    private Handler handler;

    public CityGridAdapter(final Context context, final Handler handler,
            final List<CityItemRecord> result, final List<AreaInfo> addedAreas,
            final String from_source) {
        this.fromSource = from_source;
        this.context = context;
        this.handler = handler;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cityRecords = result;
        areaInfos = addedAreas;
        // Must run after areaInfos is assigned, because it scans that list.
        updateLocationFlag();
    }

    /** 获取当前定位是否已添加 */
    public boolean isLocationAdded() {
        return hasLocation;
    }

    /**
     * Disabling every item means the grid's own item-click handling never fires; taps reach only
     * the listener set on llGridItem.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    public void refreshItems(final boolean isLocated) {
    }

    /**
     * Delegates to the main constructor and then sets requestCode, which getView's tap listener
     * reads.
     */
    public CityGridAdapter(final FragmentActivity context, final Handler handler,
                           final List<CityItemRecord> result, final List<AreaInfo> addedAreas,
                           final String from_source, int requestCode) {
        this(context, handler, result, addedAreas, from_source);
        this.requestCode = requestCode;
    }
}

/*
 * Lets the user pick a location for a topic and returns it to the caller through setResult, with
 * the city text under KEY_CITY and its id under KEY_CITY_ID. The list starts with two fixed rows,
 * do not show location and other city, followed by the user's areas from MJAreaManager. The other
 * city row opens a province and city picker backed by the local city database; the remaining rows
 * return at once. initView must run before initData, which sets the adapter on listView, and the
 * database helper opened in initData is closed in onDestroy.
 */
package com.dradenix.forum.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.areamanagement.entity.ProvinceCityInfo;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.control.MJDialogPickAddressControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicLocationSelectActivity extends ForumBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Result keys: KEY_CITY holds the city text or NOT_SHOW_LOCATION, and KEY_CITY_ID holds the
     * internal id or an empty string.
     */
    public static final String KEY_CITY = "key_city";
    public static final String KEY_CITY_ID = "key_city_id";
    public static final String NOT_SHOW_LOCATION = "not_show_location";
    private ListView listView;
    private TopicLocationSelectAdapter adapter;
    /**
     * Rows in list order: the two fixed rows at positions 0 and 1, then the loaded areas, so
     * indexes line up with onItemClick positions.
     */
    private ArrayList<ProvinceCityInfo.City> cities;
    private LocalCityDBHelper dbHelper;

    /**
     * Builds one row per area. The located area takes the current location city id, and if that
     * text is empty the id is looked up by city name in the database; other areas use their own
     * city id. dbHelper must already be open.
     */
    private List<ProvinceCityInfo.City> loadCities() {
        List<ProvinceCityInfo.City> datas = new ArrayList<>();
        List<AreaInfo> allAreas = MJAreaManager.getAllAreas();
        if (null != allAreas) {
            for (AreaInfo area : allAreas) {
                ProvinceCityInfo.City city = new ProvinceCityInfo.City();
                String internalId;
                if (area.isLocation) {
                    internalId = String.valueOf(MJAreaManager.getLocationCityId());
                    if (TextUtils.isEmpty(internalId)) {
                        internalId = dbHelper.getInternalIdByName(area.cityName);
                    }
                } else {
                    internalId = area.cityId + "";
                }
                city.internalId = internalId;
                city.name = area.cityName;
                datas.add(city);
            }
        }
        return datas;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_topic_location_select);
    }

    @Override
    protected void initData() {
        // Opened before loadCities, which reads from it.
        dbHelper = new LocalCityDBHelper(getApplicationContext());
        cities = new ArrayList<>();
        // The fixed rows carry only a name; their internal ids stay unset.
        ProvinceCityInfo.City vCity0 = new ProvinceCityInfo.City();
        vCity0.name = getString(R.string.not_show_location);
        cities.add(vCity0);
        ProvinceCityInfo.City vCity1 = new ProvinceCityInfo.City();
        vCity1.name = getString(R.string.other_city);
        cities.add(vCity1);
        cities.addAll(loadCities());
        adapter = new TopicLocationSelectAdapter(this, cities);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.lv_location);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The picker's save callback fills and returns this same intent.
        final Intent intent = new Intent();

        // Position 1 is the other city row.
        if (position == 1) {
            // Provinces are read once and captured by the picker's data callbacks below.
            final List<ProvinceCityInfo> provinces = dbHelper.getProvinces();
            MJDialogPickAddressControl.Builder builder = new MJDialogPickAddressControl.Builder(this);
            builder.setCascadeData(new MJDialogPickAddressControl.CascadeDataWrap() {
                @Override
                public List<String> getProvinces() {
                    List<String> list = new ArrayList<>();
                    for (ProvinceCityInfo province : provinces) {
                        list.add(province.provinceName);
                    }
                    return list;
                }

                @Override
                public List<String> getCities(int provinceIndex) {
                    List<String> list = new ArrayList<>();
                    // Out-of-range indexes give empty results instead of throwing, here and in the
                    // lookups below.
                    if (0 <= provinceIndex && provinceIndex < provinces.size()) {
                        ProvinceCityInfo provinceAndCity = provinces.get(provinceIndex);
                        for (ProvinceCityInfo.City city : provinceAndCity.cities) {
                            list.add(city.name);
                        }
                        return list;
                    }
                    return new ArrayList<>();
                }

                @Override
                public String getProvinceName(int position) {
                    if (0 <= position && position < provinces.size()) {
                        return provinces.get(position).provinceName;
                    }
                    return "";
                }

                @Override
                public String getCityName(int provinceIndex, int cityPosition) {
                    if (0 <= provinceIndex && provinceIndex < provinces.size()) {
                        ProvinceCityInfo provinceAndCity = provinces.get(provinceIndex);
                        if (0 <= cityPosition && cityPosition < provinceAndCity.cities.size()) {
                            return provinceAndCity.cities.get(cityPosition).name;
                        }
                    }
                    return "";
                }

                @Override
                public String getAddress(int provinceIndex, int cityPosition) {
                    if (0 <= provinceIndex && provinceIndex < provinces.size()) {
                        ProvinceCityInfo provinceAndCity = provinces.get(provinceIndex);
                        if (0 <= cityPosition && cityPosition < provinceAndCity.cities.size()) {
                            // The address the picker reports is the city's internal id, which is
                            // returned under KEY_CITY_ID.
                            return provinceAndCity.cities.get(cityPosition).internalId;
                        }
                    }
                    return "";
                }
            });
            builder.setTitleRes(R.string.select_location);
            builder.setNegativeTextRes(R.string.cancel);
            builder.setPositiveTextRes(R.string.save);
            builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                    MJDialogPickAddressControl control = (MJDialogPickAddressControl) dialog.getControl();
                    String selectedProvinceCity = control.getSelectedProvinceCity();
                    // With no province and city text selected, nothing is returned and the screen
                    // stays open.
                    if (!TextUtils.isEmpty(selectedProvinceCity)) {
                        String selectedAddress = control.getSelectedAddress();
                        intent.putExtra(KEY_CITY, selectedProvinceCity);
                        intent.putExtra(KEY_CITY_ID, selectedAddress);
                        TopicLocationSelectActivity.this.setResult(Activity.RESULT_OK, intent);
                        TopicLocationSelectActivity.this.finish();
                    }
                }
            });
            builder.build().show();

        } else {
            // Position 0 returns NOT_SHOW_LOCATION with an empty id; other rows return their name
            // and internal id.
            intent.putExtra(KEY_CITY, position == 0 ? NOT_SHOW_LOCATION : cities.get(position).name);
            intent.putExtra(KEY_CITY_ID, position == 0 ? "" : cities.get(position).internalId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}

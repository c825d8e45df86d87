/*
 * Fetches a city list over the network, groups it by province in the order provinces first appear,
 * and passes the grouped map to the callback. showCityPicker then shows a dialog with a province
 * wheel and a city wheel built from such a map. Picking a province refills the city wheel from the
 * map, and OK reports the chosen city through changeCity. The presenter keeps the confirmed city
 * and both wheel positions in fields, so a later dialog opens at the last confirmed choice. It
 * builds the province adapter only once and reuses it on later calls.
 */
package com.dradenix.mjsunstroke.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.base.MJPresenter;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.http.sunstroke.SunstrokeCitysRequest;
import com.dradenix.http.sunstroke.bean.SunstrokeCitysBean;
import com.dradenix.mjsunstroke.R;
import com.dradenix.pickerview.lib.WheelView;
import com.dradenix.pickerview.listener.OnItemSelectedListener;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.webview.pickcity.CityWheelAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

@SuppressLint("ClickableViewAccessibility")
public class CitysPresenter extends MJPresenter<CitysPresenter.MainCallback> {
    /**
     * Last city confirmed with OK. Its remark holds the province name, or the city's own name for
     * id 0x21, and picks the city list shown when the dialog reopens.
     */
    private LocalCityDBHelper.CityInfo selectedCity;
    private CityWheelAdapter cityAdapter;
    private CityWheelAdapter provinceAdapter;
    private ArrayList<LocalCityDBHelper.CityInfo> provinceList;
    private ArrayList<LocalCityDBHelper.CityInfo> cityList;
    /**
     * Wheel positions saved on OK and restored the next time the dialog opens; both start at 0.
     */
    private int provinceIndex;
    private int cityIndex;
    /**
     * Scratch holder; each loop pass assigns a new instance, so list entries are never shared.
     */
    private LocalCityDBHelper.CityInfo tempCity;

    public CitysPresenter(MainCallback callback) {
        super(callback);
    }


    public void requestCitys() {
        new SunstrokeCitysRequest()
                .execute(new MJBaseHttpCallback<SunstrokeCitysBean>() {
                    @Override
                    protected void onSuccess(SunstrokeCitysBean sunstrokeCitysBean) {
                        LinkedHashMap<String, List<SunstrokeCitysBean.CityInfo>> provinceLinkedHashMap = new LinkedHashMap<>();
                        // Reports failure when the body is missing, its code is not 0, or the city
                        // list is null or empty, so the map is never delivered empty.
                        if (sunstrokeCitysBean == null || sunstrokeCitysBean.getCode() != 0 || sunstrokeCitysBean.citys == null || sunstrokeCitysBean.citys.size() <= 0) {
                            callback.getCitysFail();
                            return;
                        }
                        List<SunstrokeCitysBean.CityInfo> citysBeanList = sunstrokeCitysBean.citys;
                        // Groups cities by their province field. For example A(X), B(Y), C(X)
                        // gives {X: [A, C], Y: [B]}, with X first because LinkedHashMap keeps
                        // first-insertion order and putting an existing key again does not move
                        // it.
                        for (int i = 0; i < citysBeanList.size(); i++) {
                            SunstrokeCitysBean.CityInfo cityInfoInner = citysBeanList.get(i);
                            List<SunstrokeCitysBean.CityInfo> provinceList = provinceLinkedHashMap.get(cityInfoInner.province);
                            if (provinceList == null) {
                                provinceList = new ArrayList<>();
                            }
                            provinceList.add(cityInfoInner);
                            provinceLinkedHashMap.put(cityInfoInner.province, provinceList);
                        }
                        callback.getCitysSuccess(provinceLinkedHashMap);
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        callback.getCitysFail();
                    }
                });
    }

    /**
     * Needs a map with at least one province, because with no remembered city the first entry's
     * list fills the city wheel.
     */
    public void showCityPicker(Context context, LinkedHashMap<String, List<SunstrokeCitysBean.CityInfo>> cityMap) {
        View view;
        MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(context);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_map_pick_city, null);
        final TextView cancelView = (TextView) view.findViewById(R.id.choose_city_cancel);
        final TextView okView = (TextView) view.findViewById(R.id.choose_city_ok);
        final WheelView provinceWheel = (WheelView) view.findViewById(R.id.pick_province);
        final WheelView cityWheel = (WheelView) view.findViewById(R.id.pick_city);
        provinceWheel.setCenterTextSize(16);
        cityWheel.setCenterTextSize(16);
        provinceWheel.setOuterTextSize(14);
        cityWheel.setOuterTextSize(14);
        // Province entries are built only on the first call, with only the province name set in
        // cityName. Later calls reuse them and ignore the keys of the map passed in.
        if (null == provinceAdapter) {
            provinceList = new ArrayList<>();
            final Set<String> provinceKeys = cityMap.keySet();
            for (String key : provinceKeys) {
                tempCity = new LocalCityDBHelper.CityInfo();
                tempCity.cityName = key;
                provinceList.add(tempCity);
            }
            provinceAdapter = new CityWheelAdapter(provinceList);
        }

        provinceWheel.setAdapter(provinceAdapter);
        provinceWheel.setCurrentItem(provinceIndex);
        cityList = new ArrayList<>();
        final List<SunstrokeCitysBean.CityInfo> cityBeanList;
        // A remembered province name picks the city list; otherwise the first province's cities
        // are shown, matching the starting province position 0. This fill copies every entry,
        // while the province listener below skips null entries, id 0 and empty names.
        if (selectedCity != null && !TextUtils.isEmpty(selectedCity.remark)) {
            cityBeanList = cityMap.get(selectedCity.remark);
        } else {
            cityBeanList = cityMap.entrySet().iterator().next().getValue();
        }
        for (final SunstrokeCitysBean.CityInfo cityBean : cityBeanList) {
            LocalCityDBHelper.CityInfo cityInfo = new LocalCityDBHelper.CityInfo();
            cityInfo.cityId = (int) cityBean.cityId;
            cityInfo.cityName = cityBean.cityName;
            cityList.add(cityInfo);
        }
        cityAdapter = new CityWheelAdapter(cityList);
        cityWheel.setAdapter(cityAdapter);
        cityWheel.setCurrentItem(cityIndex);
        provinceWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Ignores out-of-range indexes and does nothing until both lists exist.
                if (provinceList == null || cityList == null
                        || index >= provinceList.size() || index < 0)
                    return;
                // Resets the city wheel to its first item before the list behind it is replaced,
                // so its position fits the new, possibly shorter list.
                cityWheel.setCurrentItem(0);
                if (provinceList.get(index) == null) {
                    return;
                }
                final String key = provinceList.get(index).cityName;
                final List<SunstrokeCitysBean.CityInfo> provinceCities = cityMap.get(key);
                // Refills the shared cityList in place and wraps it in a new adapter, so OK reads
                // the cities of the province now shown.
                cityList.clear();
                Iterator<SunstrokeCitysBean.CityInfo> iterator = provinceCities.iterator();
                while (iterator.hasNext()) {
                    final SunstrokeCitysBean.CityInfo cityInfo = iterator.next();
                    if (cityInfo != null && cityInfo.cityId != 0 && !TextUtils.isEmpty(cityInfo.cityName)) {
                        tempCity = new LocalCityDBHelper.CityInfo();
                        tempCity.cityId = (int) cityInfo.cityId;
                        tempCity.cityName =cityInfo.cityName;
                        cityList.add(tempCity);
                    }
                }
                cityAdapter = new CityWheelAdapter(cityList);
                cityWheel.setAdapter(cityAdapter);
            }
        });
        // A drag on the province wheel disables OK until the city wheel next reports a selection.
        // Returning false leaves the touch to the wheel's own scrolling.
        provinceWheel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    okView.setClickable(false);
                    okView.setEnabled(false);
                }
                return false;
            }
        });
        cityWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                okView.setClickable(true);
                okView.setEnabled(true);
            }
        });


        builder.setCustomView(view);
        final MJDialog dialog = builder.build();
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Reads the items under both wheels from their current adapters.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalCityDBHelper.CityInfo provinceInfo;
                LocalCityDBHelper.CityInfo cityInfo;
                provinceInfo = (LocalCityDBHelper.CityInfo) provinceWheel.getAdapter().getItem(provinceWheel.getCurrentItem());
                cityInfo = (LocalCityDBHelper.CityInfo) cityWheel.getAdapter().getItem(cityWheel.getCurrentItem());
                selectedCity = cityInfo;
                // For id 0x21 the saved positions reset to 0 and remark takes the city's own name.
                // For every other city the current positions are saved and remark takes the
                // province name, which the next opening uses as a map key.
                if (cityInfo.cityId == 0x21) {
                    provinceIndex = 0;
                    cityIndex = 0;
                    selectedCity.remark = cityInfo.cityName;
                } else {
                    provinceIndex = provinceWheel.getCurrentItem();
                    cityIndex = cityWheel.getCurrentItem();
                    selectedCity.remark = provinceInfo.cityName;
                }
                callback.changeCity(selectedCity);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Implemented by the screen that owns the presenter; receives the grouped map, the fetch
     * failure and the confirmed city.
     */
    public interface MainCallback extends MJPresenter.ICallback {
        void getCitysSuccess( LinkedHashMap<String, List<SunstrokeCitysBean.CityInfo>> cityMaps);

        void getCitysFail();

        void changeCity(LocalCityDBHelper.CityInfo cityBean);
    }

}

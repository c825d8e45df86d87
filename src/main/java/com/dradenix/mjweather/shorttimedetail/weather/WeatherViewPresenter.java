/*
 * Connects the short-term forecast screen's map to its weather and curve views. When the map
 * marker moves in radar mode, it either reads the cached location weather or requests short-term
 * data for the new point, then sends the result or an error code to both views. The fragment must
 * call bindViews to attach the views, and release clears them. Every callback checks them for
 * null, so a response that arrives after release is dropped. The last marker point and whether it
 * was the user's location are kept so refreshWeather can repeat the request with forced-update
 * flags.
 */
package com.dradenix.mjweather.shorttimedetail.weather;

import android.text.TextUtils;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.amap.api.maps.model.LatLng;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.shorttimedetail.model.EventModel;
import com.dradenix.mjweather.shorttimedetail.model.MapMode;
import com.dradenix.mjweather.shorttimedetail.model.ShortDateModel;
import com.dradenix.mjweather.shorttimedetail.model.ShortTimePreferences;
import com.dradenix.mjweather.shorttimedetail.view.RadarMapFragment;
import com.dradenix.mjweather.shorttimedetail.view.ShortDetailCurveView;
import com.dradenix.mjweather.shorttimedetail.view.ShortScrollerView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

public class WeatherViewPresenter implements WeatherContracts.WeatherViewPresenter {
    @Nullable
    private WeatherContracts.IWeatherView weatherView;
    @Nullable
    private ShortDetailCurveView curveView;

    /**
     * Shared by every marker-triggered request. It passes false as the last flag to the views and,
     * unlike the refreshWeather callback, never notifies the radar fragment.
     */
    private MJHttpCallback<ShortDataResp> httpCallback;

    private ShortScrollerView scrollerView;

    /**
     * When true, the next marker move stops the weather view's countdown.
     */
    private boolean hasPendingReset;

    /**
     * Starts as RADAR; marker events are ignored in any other mode, and only onMapModeChange
     * changes it.
     */
    private MapMode mapMode = MapMode.RADAR;
    private ShortDateModel shortDateModel = new ShortDateModel();
    /**
     * Last marker point; it stays null until the first marker event, and until then refreshWeather
     * does nothing after sending its event.
     */
    private LatLng latLng;
    /**
     * Whether the last marker was the user's location; refreshWeather then also flags the cached
     * location weather for a forced update.
     */
    private boolean locationMode;
    private RadarMapFragment radarFragment;

    /**
     * Last value passed to setHeaderVisible, starting true; restoreAfterShare puts the pull-down
     * control back to it.
     */
    private boolean headerVisible = true;

    /**
     * The shared callback is built before the fragment receives this presenter, so it exists
     * before any marker event can be routed here.
     */
    public WeatherViewPresenter(ShortWeatherFragment fragment) {
        initCallback();
        fragment.setWeatherPresenter(this);
    }

    /**
     * Uses the cached weather for the location area instead of the network. It does nothing unless
     * both views are bound. Cached data with rcCode 0 is shown with the second flag true, where
     * network results pass false. Any other rcCode, or missing short data, reports code 0 with
     * rcMsg or an empty message.
     */
    private void showLocalWeather(final boolean forceUpdate) {
        AreaInfo localAreaInfo = new AreaInfo();
        localAreaInfo.isLocation = true;
        Weather weather = WeatherProvider.getInstance().getWeather(localAreaInfo);
        if (curveView != null && weatherView != null) {
            if (weather != null && weather.mDetail != null && weather.mDetail.mShortData != null) {
                // The content is saved before rcCode is checked, so it is stored even when the
                // cached result is an error.
                if (!TextUtils.isEmpty(weather.mDetail.mShortData.content)) {
                    ShortTimePreferences shortTimePreferences = new ShortTimePreferences(weatherView.getContext());
                    shortTimePreferences.setString(ShortTimePreferences.KeyConstant.SHORT_FORECAST_WEATHER, weather.mDetail.mShortData.content);
                }
                if (weather.mDetail.mShortData.rcCode == 0) {
                    weatherView.showWeatherData(weather.mDetail.mShortData, true, false);
                    curveView.setRadarData(weather.mDetail.mShortData);
                } else {
                    weatherView.showUpdateResult(0, weather.mDetail.mShortData.rcMsg, forceUpdate);
                    curveView.showErrorToast(0);
                }
            } else {
                weatherView.showUpdateResult(0, "", forceUpdate);
                curveView.showErrorToast(0);
            }
        }
    }

    /**
     * Error codes go to both views: 601 when the result fails, 602 when a response arrives without
     * usable data, and the exception's own code on transport failures.
     */
    private void initCallback() {
        httpCallback = new MJHttpCallback<ShortDataResp>() {
            @Override
            protected void onResultFailure(IResult iResult) {
                if (weatherView != null && curveView != null) {
                    weatherView.showUpdateResult(601, iResult.getDesc(), false);
                    curveView.showErrorToast(601);
                }
            }

            @Override
            public void onSuccess(ShortDataResp radarDataResp) {
                if (weatherView != null && curveView != null) {
                    // Data is usable only with code 0, non-null radarData and a non-empty percent
                    // list. For example, code 0 with an empty percent list falls through to a 602.
                    if (radarDataResp != null && radarDataResp.getCode() == 0 && radarDataResp.radarData != null && radarDataResp.radarData.percent != null && radarDataResp.radarData.percent.size() > 0) {
                        weatherView.showWeatherData(radarDataResp.radarData, false, false);
                        curveView.setRadarData(radarDataResp.radarData);
                    } else if (radarDataResp != null && !TextUtils.isEmpty(radarDataResp.getDesc())) {
                        weatherView.showUpdateResult(602, radarDataResp.getDesc(), false);
                        curveView.showErrorToast(602);
                    } else {
                        weatherView.showUpdateResult(602, "", false);
                        curveView.showErrorToast(602);
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // An exception whose message is "Canceled", in any letter case, is dropped without
                // showing an error.
                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                    return;
                }
                if (weatherView != null && curveView != null) {
                    // Unlike the refreshWeather path, the exception message is not passed on, only
                    // its code.
                    weatherView.showUpdateResult(e.getCode(), "", false);
                    curveView.showErrorToast(e.getCode());
                }
            }
        };
    }


    public void onStart() {

    }

    public void onScroll(float percent) {

    }

    /**
     * Forwarded only when a weather view is bound.
     */
    public void onPause() {
        if (weatherView != null) {
            weatherView.onPause();
        }
    }

    public void onResume() {
        if (weatherView != null) {
            weatherView.onResume();
        }
    }


    public void onStop() {

    }

    /**
     * Requires the fragment's view to exist, because getView() is used without a check. It
     * registers this presenter with the weather view, then starts its countdown.
     */
    public void bindViews(ShortWeatherFragment fragment) {
        weatherView = (WeatherContracts.IWeatherView) fragment.getView().findViewById(R.id.rl_short_time_weather_view);
        curveView = (ShortDetailCurveView) fragment.getView().findViewById(R.id.short_detail_curve_view);
        if (weatherView != null) {
            weatherView.setWeatherViewPresenter(this);
        }
        weatherView.startCountdown();
    }

    public void setScrollerView(ShortScrollerView scrollerView) {
        this.scrollerView = scrollerView;
    }

    public void setRadarFragment(RadarMapFragment fragment) {
        radarFragment = fragment;
    }

    /**
     * Stored even when no view is bound, so restoreAfterShare can reapply it later.
     */
    public void setHeaderVisible(boolean visibility) {
        headerVisible = visibility;
        if (weatherView != null) {
            weatherView.setPullDownVisible(visibility);
        }
    }

    /**
     * Hides the pull-down control while the share image is drawn, so it does not show in it.
     */
    public void prepareShare() {
        if (weatherView != null) {
            weatherView.setPullDownVisible(false);
        }
    }

    /**
     * Puts the pull-down control back as the last scroll position left it.
     */
    public void restoreAfterShare() {
        if (weatherView != null) {
            weatherView.setPullDownVisible(headerVisible);
        }
    }

    /**
     * The update event is sent on every call, including before any marker point is known.
     */
    @Override
    public void refreshWeather() {
        EventManager.getInstance().notifyEvent(EVENT_TAG.SHOWER_WEATHER_UPDATE);
        if (latLng == null) {
            return;
        }
        // In location mode this only flags the cached location weather; the network request below
        // still runs for latLng.
        if (locationMode) {
            AreaInfo localAreaInfo = new AreaInfo();
            localAreaInfo.isLocation = true;
            Weather weather = WeatherProvider.getInstance().getWeather(localAreaInfo);
            if (weather != null) {
                weather.setForceUpdate(true);
            }
        }
        // A new callback is made for each refresh, and it passes true as the last flag to the
        // views where marker requests pass false.
        shortDateModel.requestShortData(latLng.longitude, latLng.latitude, new MJHttpCallback<ShortDataResp>() {
            @Override
            protected void onResultFailure(IResult iResult) {
                if (weatherView != null && curveView != null) {
                    weatherView.showUpdateResult(601, iResult.getDesc(), true);
                    curveView.showErrorToast(601);
                }
            }

            @Override
            public void onSuccess(ShortDataResp radarDataResp) {
                if (weatherView != null && curveView != null) {
                    if (radarDataResp != null && radarDataResp.getCode() == 0 && radarDataResp.radarData != null && radarDataResp.radarData.percent != null && radarDataResp.radarData.percent.size() > 0) {
                        weatherView.showWeatherData(radarDataResp.radarData, false, true);
                        curveView.setRadarData(radarDataResp.radarData);
                        // Only a successful refresh notifies the radar fragment, if one was set.
                        if (radarFragment != null) {
                            radarFragment.notifyRadar();
                        }
                    } else if (radarDataResp != null && !TextUtils.isEmpty(radarDataResp.getDesc())) {
                        weatherView.showUpdateResult(602, radarDataResp.getDesc(), true);
                        curveView.showErrorToast(602);
                    } else {
                        weatherView.showUpdateResult(602, "", true);
                        curveView.showErrorToast(602);
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                    return;
                }
                if (weatherView != null && curveView != null) {
                    // Here the exception message is shown along with its code.
                    weatherView.showUpdateResult(e.getCode(), e.getMessage(), true);
                    curveView.showErrorToast(e.getCode());
                }
            }

        });
    }

    @Override
    public void onPullDownClick() {
        if (scrollerView != null) {
            scrollerView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    @Override
    public void onMapClickedMarkerPositionChange(LatLng latlng, String road, String address, boolean isLocation, AreaInfo areaInfo) {
        if (mapMode != MapMode.RADAR) {
            return;
        }
        if (hasPendingReset) {
            if (weatherView != null) {
                weatherView.stopCountdown();
                hasPendingReset = true;
            }
        }
        // Stored even when no view is bound, so a later refreshWeather targets this point.
        latLng = latlng;
        locationMode = isLocation;
        if (weatherView != null) {
            if (isLocation) {
                showLocalWeather(false);
                weatherView.setRefreshEnabled(true);
            } else {
                weatherView.setRefreshEnabled(false);
                shortDateModel.requestShortData(latlng.longitude, latlng.latitude, httpCallback);
            }
        }
    }

    @Override
    public void onMapModeChange(MapMode mode) {
        // Only stored; it takes effect on the next marker event.
        mapMode = mode;
    }

    @Override
    public void onServiceDataLoad(EventModel eventModel) {
        if (weatherView != null) {
            weatherView.showEvents(eventModel);
        }
    }

    public void release() {
        // Clears the views so pending callbacks find null and skip their UI updates; the radar
        // fragment and the shared callback stay set.
        weatherView = null;
        scrollerView = null;
        curveView = null;
    }
}

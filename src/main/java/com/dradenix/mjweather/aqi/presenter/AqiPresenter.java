/*
 * Drives the AQI detail screen. initFromIntent resolves the area and city id, and for a location
 * city it reads a stored location into latitude and longitude. refresh and the bus update event
 * both call loadAqiPage, whose callback converts the trend and point lists off the UI thread and
 * fills the views. After the loading view hides, the callback stores cityAqi, fills the rank,
 * point and map views and compares the value with the Aqi from the intent. Sharing depends on that
 * stored state, and bus events reach the presenter only between onStart and onStop.
 */
package com.dradenix.mjweather.aqi.presenter;

import android.content.Intent;

import com.amap.api.maps.model.LatLng;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.AqiValueProvider;
import com.dradenix.bus.Bus;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.http.weather.entity.AqiDetailEntity;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.AQIActivity;
import com.dradenix.mjweather.aqi.ForecastDataEntity;
import com.dradenix.mjweather.aqi.event.EventAqiValueIsDifferent;
import com.dradenix.mjweather.aqi.view.IAqiView;
import com.dradenix.mjweather.event.UpdateAqiDataEvent;
import com.dradenix.mjweather.me.SimpleHttpHttpCallback;
import com.dradenix.mvpframe.delegate.ILoadingCallback;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.OperationEventUpdateListener;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.viewcontrol.MJViewControl;
import com.dradenix.weatherprovider.data.Aqi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AqiPresenter extends BaseAqiPresenter<IAqiView> {
    /**
     * Set only once the loading view hides after a successful load, so it stays null while the
     * first request is in flight.
     */
    AqiDetailEntity.ResultBean.CityAqiBean cityAqi;
    AreaInfo area;
    /**
     * The Aqi passed in the intent as "CITY_AQI"; it may be null, in which case the value
     * comparison is skipped.
     */
    Aqi aqi;
    long updateTimestamp;
    private int cityId;
    /**
     * Sent with the detail request; they stay empty unless initFromIntent finds a stored location
     * for a location city.
     */
    String latitude = "";
    String longitude = "";
    boolean locationCity = false;

    public AqiPresenter(IAqiView iView) {
        super(iView);
    }

    /**
     * Compares only value with mValue and posts EventAqiValueIsDifferent on a mismatch.
     * aqiWeatherData is read without a null check, so callers must pass a non-null value, as the
     * hideLoading callback does.
     */
    final void verifyAqiValue(final AqiDetailEntity.ResultBean.CityAqiBean aqiBean, final Aqi aqiWeatherData) {
        if (aqiBean == null || mApi == null) {
            return;
        }
        if (aqiBean.value != aqiWeatherData.mValue) {
            MJLogger.debug("AqiPresenter", "数据不一致");
            Bus.getInstance().post(new EventAqiValueIsDifferent());
        }
    }

    /**
     * The level is sent as a string parameter, e.g. level 3 becomes "aqi_level" = "3". area must
     * be non-null because the success callback reads area.cityId.
     */
    final void loadOperationEvents(AreaInfo area, int level) {
        final Map<String, Object> params = new HashMap<>();
        params.put("aqi_level", "" + level);
        OperationEventManager.getInstance().requestEventsWithParams(area, OperationEventPage.P_AQI.getPageStr(), params, new OperationEventUpdateListener() {
            @Override // com.dradenix.opevent.OperationEventUpdateListener
            public void onSuccess() {
                OperationEventPosition position = new OperationEventPosition(area.cityId, OperationEventPage.P_AQI, OperationEventRegion.R_AQI_BANNER);
                MeServiceEntity.EntranceRegionResListBean regionBean = OperationEventManager.getInstance().findRegionBean(position);
                // The banner shows only the first entry of its region's list, while the live tip
                // below receives the whole list.
                if (regionBean == null || regionBean.entrance_res_list == null || regionBean.entrance_res_list.isEmpty()) {
                    AqiPresenter.this.mView.hideBannerView();
                } else {
                    AqiPresenter.this.mView.fillBannerView(regionBean.entrance_res_list.get(0));
                    EventManager.getInstance().onEvent(EVENT_TAG.AQI_BANNER_SHOW);
                }
                OperationEventPosition livePosition = new OperationEventPosition(area.cityId, OperationEventPage.P_AQI, OperationEventRegion.R_AQI_LIVE_TIP);
                MeServiceEntity.EntranceRegionResListBean liveBean = OperationEventManager.getInstance().findRegionBean(livePosition);
                if (liveBean == null || liveBean.entrance_res_list == null || liveBean.entrance_res_list.isEmpty()) {
                    AqiPresenter.this.mView.hideLiveTipView();
                    return;
                }
                AqiPresenter.this.mView.fillLiveTipView(liveBean.entrance_res_list);
                EventManager.getInstance().onEvent(EVENT_TAG.AQI_SUGGESTION_SHOW);
            }

            @Override // com.dradenix.opevent.OperationEventUpdateListener
            public void onFailed() {
                AqiPresenter.this.mView.hideBannerView();
                AqiPresenter.this.mView.hideLiveTipView();
            }
        });
    }

    /**
     * refetchOP chooses whether operation events are requested again for the new level: refresh
     * passes true and the bus update passes false.
     */
    private void loadAqiPage(final boolean refetchOP) {
        MJLogger.debug("AqiPresenter", "getAqiPage: " + cityId);
        mApi.getAqiDetail(cityId, latitude, longitude, new SimpleHttpHttpCallback<AqiDetailEntity>(this) {
            // Filled by onConvertNotUI off the UI thread before onDataReceived reads it.
            ForecastDataEntity forecastData;

            // onConvertNotUI replaces this with the first result's point list, or an empty list,
            // so it is not null when onLoadingHidden reads it.
            List<AqiDetailEntity.ResultBean.PointListBean> pointList = new ArrayList<>();

            @Override
            protected void onDataReceived(AqiDetailEntity response) {
                AqiPresenter.this.updateTimestamp = response.update_timestamp;
                AqiPresenter.this.mView.fillForecast(this.forecastData);
                AqiPresenter.this.mView.setAqiWarn(response.aqi_alert);
                final List<AqiDetailEntity.ResultBean.CityAqiBean> cityAqiBeans = new ArrayList();
                // Each result's city_aqi is cleaned with stripPollutionWord in place and collected
                // in response order; city_aqi must be non-null for every result.
                if (response.result != null && !response.result.isEmpty()) {
                    for (int i = 0, size = response.result.size(); i < size; ++i) {
                        AqiDetailEntity.ResultBean result = response.result.get(i);
                        result.city_aqi.level = AqiValueProvider.stripPollutionWord(result.city_aqi.level);
                        cityAqiBeans.add(result.city_aqi);
                    }
                    AqiPresenter.this.mView
                            .fillTopCircleView(cityAqiBeans);
                }

                // With no results the empty view is shown, and the method returns before operation
                // events, hideLoading and the deferred view filling.
                if (cityAqiBeans.isEmpty()) {
                    AqiPresenter.this.mView
                            .showEmptyView(R.string.server_no_data);
                    return;
                }

                // Only the first result's colour_level drives the operation-event request.
                if (refetchOP) {
                    AqiPresenter.this.loadOperationEvents(area, cityAqiBeans.get(0).colour_level);
                }
                AqiPresenter.this.mView.fillAqiParam(cityAqiBeans.get(0).aqi);
                // The rank, point and map views are filled only after the loading view hides, and
                // cityAqi is stored there too, so sharing stays unavailable until then.
                AqiPresenter.this.mView.hideLoading(new ILoadingCallback() {
                    @Override // com.dradenix.mvpframe.delegate.ILoadingCallback
                    public void onLoadingHidden() {
                        if (!cityAqiBeans.isEmpty()) {
                            AqiDetailEntity.ResultBean mainResult = response.result.get(0);
                            AqiPresenter.this.cityAqi = mainResult.city_aqi;
                            if (AqiPresenter.this.aqi != null) {
                                AqiPresenter.this.verifyAqiValue(mainResult.city_aqi, aqi);
                            }
                            AqiPresenter.this.mView.fillAqiRankView(mainResult.city_aqi, area, mainResult.city_aqi.public_time);
                            AqiPresenter.this.mView.fillPointListView(pointList, area != null && area.isLocation);
                            // Only non-location cities centre the map here, on the first result's
                            // coordinates; location cities skip this call.
                            if (!locationCity) {
                                LatLng lng = new LatLng(mainResult.city_aqi.latitude, mainResult.city_aqi.longitude);
                                AqiPresenter.this.mView.loadCityMap(lng, true);
                            }
                        }
                        AqiPresenter.this.mView.hadFillAllViews();
                        // The camera is shown for a location city and hidden otherwise.
                        AqiPresenter.this.mView.showOrHideCamera(AqiPresenter.this.locationCity);
                    }
                });
            }

            // Takes the trend and point lists from the first result only, replaces null lists with
            // empty ones and strips the pollution word from every level, so the UI-thread code
            // never receives null lists.
            @Override
            protected void onConvertNotUI(AqiDetailEntity response) {
                super.onConvertNotUI(response);

                List<AqiDetailEntity.ResultBean.TrendForecastBean> forecastBeans = null;
                List<AqiDetailEntity.ResultBean.TrendHourBean> hourBeans = null;
                if (response.result != null && !response.result.isEmpty()) {
                    forecastBeans = response.result.get(0).trend_forecast;
                    hourBeans = response.result.get(0).trend_hour;
                    pointList = response.result.get(0).point_list;
                }
                if (forecastBeans == null) {
                    forecastBeans = new ArrayList();
                } else {
                    for (AqiDetailEntity.ResultBean.TrendForecastBean bean : forecastBeans) {
                        bean.level = AqiValueProvider.stripPollutionWord(bean.level);
                    }
                }
                if (hourBeans == null) {
                    hourBeans = new ArrayList();
                } else {
                    for (AqiDetailEntity.ResultBean.TrendHourBean bean : hourBeans) {
                        bean.level = AqiValueProvider.stripPollutionWord(bean.level);
                    }
                }
                this.forecastData = new ForecastDataEntity(forecastBeans, hourBeans);
                if (pointList == null) {
                    pointList = new ArrayList();
                } else {
                    for (AqiDetailEntity.ResultBean.PointListBean entity : pointList) {
                        entity.level = AqiValueProvider.stripPollutionWord(entity.level);
                    }
                }
            }
        });
    }

    private MJTitleBar getTitleBar() {
        return super.mView.getTitleBar();
    }

    /**
     * Frees each cell's share bitmap and the title bar's drawing cache. It runs as the share image
     * task's finish listener, so the bitmaps stay alive until the task finishes.
     */
    private void destroyShareBitmaps(List list) {
        for (MJViewControl cell : (List<MJViewControl>) list) {
            cell.destroyShareBitmap();
        }
        getTitleBar().destroyDrawingCache();
    }

    /**
     * Returns null when cityAqi or area is unset, and share then does nothing. The share URL
     * carries the area's city id, the WeChat friend channel is set to share a picture, and both
     * image paths are in the "share" files directory.
     */
    private ShareContentConfig buildShareConfig(List<MJViewControl> cells) {
        if (cityAqi == null || area == null) {
            return null;
        }

        String imgPath = FileTool.getFilesDirOrDefault(getContext(), "share").getAbsolutePath() + "/picture_weather_aqi.png";
        String wxImagePath = FileTool.getFilesDirOrDefault(getContext(), "share").getAbsolutePath() + "/picture_weather_aqi_wechat.png";

        String description = buildPublishText(cityAqi);
        String shareUrl = "http://m.weather.example/param/aqi?internal_id=" + area.cityId + "&channelno=8888&form=weather";
        String title = cityAqi.name + Utils.getString(R.string.notification_air_index);
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder(title, description);
        builder.setShareUrl(shareUrl);
        builder.setLocalImagePath(imgPath);
        builder.setWxImagePath(wxImagePath);
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        final List bitMaps = new ArrayList<>();
        for (MJViewControl cell : cells) {
            try {
                // A cell whose bitmap cannot be composed is logged and left out, so the shared
                // image may have fewer sections than there are cells.
                bitMaps.add(ShareImageManager.BitmapCompose.create(cell.getShareBitmap()));
            } catch (Exception e) {
                MJLogger.error("AqiPresenter", e.getMessage());
            }
        }
        // The task receives both image paths and the composed bitmaps; the cells' bitmaps are
        // released only through its finish listener.
        ShareImageTask shareImageTask = new ShareImageTask(imgPath, wxImagePath, getTitleBar(), bitMaps);
        shareImageTask.setFinishListener(() -> destroyShareBitmaps(cells));
        shareImageTask.execute(ThreadType.CPU_THREAD);
        return builder.build();
    }

    /**
     * If no stored location exists, latitude and longitude keep their previous values, which start
     * as empty strings.
     */
    private void loadHistoryLocation() {
        MJLocation location = HistoryLocationHelper.getHistoryLocation(getContext(),MJLocationSource.AMAP_LOCATION);
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }
    }

    /**
     * Builds the share description from the colour level's share text, then the publish date
     * formatted as yyyy-MM-dd, the publish word and a full stop; public_time is read as epoch
     * milliseconds. If any step throws, the text built so far is returned, possibly empty.
     */
    public static String buildPublishText(AqiDetailEntity.ResultBean.CityAqiBean detailInfo) {
        String description = "";
        try {
            Date publicDate = new Date(detailInfo.public_time);
            String dateStr = DateFormatTool.formatDate(publicDate, "yyyy-MM-dd");
            description += BaseAqiPresenter.getAqiShareText(detailInfo.colour_level);
            description += dateStr + Utils.getString(R.string.publish) + "。 ";
        } catch (Exception e) {
            MJLogger.e("AqiPresenter", e);
        }
        return description;
    }

    public void refresh() {
        // The loading view is shown before the request, and operation events are requested again
        // once data arrives.
        mView.showLoading(1000L);
        loadAqiPage(true);
    }

    public AreaInfo getArea() {
        return area;
    }

    public AqiDetailEntity.ResultBean.CityAqiBean getCityAqi() {
        return cityAqi;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    /**
     * Only a location city requests its current location, but the view is told the city type
     * either way.
     */
    public void refreshLocation(boolean isPull) {
        if (locationCity) {
            mView.loadCurrentLocation(isPull);
        }
        mView.setIsLocationCity(locationCity);
    }

    /**
     * The area is resolved in this order: an explicit "AREA" extra, else the location area when
     * its city id matches, else a lookup by city id. If none is found the method returns with area
     * null and cityId from the intent, so later loads use that id and sharing yields no config.
     */
    public void initFromIntent(Intent intent) {
        aqi = (Aqi) intent.getSerializableExtra("CITY_AQI");
        cityId = intent.getIntExtra("CITY_ID", 0);
        AreaInfo findArea;
        MJLogger.debug("getAqiPage: origin ", "" + cityId);
        if (intent.getParcelableExtra("AREA") != null) {
            findArea = intent.getParcelableExtra("AREA");
        } else {
            findArea = MJAreaManager.getLocationArea();// 判断当前城市是不是定位城市
            if (findArea == null || findArea.cityId != cityId) {
                findArea = MJAreaManager.getAreaByCityId(cityId);
            }
        }
        if (findArea == null) {
            //AreaInfo为空，直接返回
            return;
        }
        // cityId is replaced by the resolved area's id, which matters when the "AREA" extra
        // carries a different id than "CITY_ID".
        cityId = findArea.cityId;
        area = findArea;
        locationCity = area.isLocation;
        if (locationCity) {
            mView.showLocationedCityInfo(area);
            // A location city requests with its stored coordinates, while other cities send empty
            // latitude and longitude.
            loadHistoryLocation();
        } else {
            mView.showCityInfo(area);
        }
    }

    /**
     * The share manager is created once and reused; getContext() must be an AQIActivity for the
     * cast to succeed.
     */
    public void share(List<MJViewControl> cells) {
        if (shareManager == null) {
            shareManager = new MJThirdShareManager((AQIActivity) getContext(), null);
        }
        ShareContentConfig config = buildShareConfig(cells);
        if (config != null) {
            shareManager.doShare(ShareFromType.AqiDetail, config, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means updateAqiDataEvent fires only while
        // the screen is started.
        Bus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Bus.getInstance().unregister(this);
    }

    /**
     * Delivered on the main thread; reloads the page for the same city without requesting
     * operation events again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAqiDataEvent(UpdateAqiDataEvent event) {
        loadAqiPage(false);
    }
}

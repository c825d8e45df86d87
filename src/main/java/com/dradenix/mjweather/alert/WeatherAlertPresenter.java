/*
 * Supplies the alert screen with data from the weather provider and a promo request, and reports
 * back through WeatherAlertCallback. getAlertList copies the cached alerts of the current area,
 * and refreshWeather forces an update and forwards success or failure to the callback.
 * requestPhotoAlert stores a successful promo result as JSON in preferences before notifying the
 * callback; the list adapter reads that JSON when it binds its first row. buildShareText turns a
 * list of alerts into one shareable line of text.
 */
package com.dradenix.mjweather.alert;

import com.google.gson.Gson;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.http.snsforum.PhotoAlertRequest;
import com.dradenix.http.snsforum.entity.PhotoAlertResult;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.weatherprovider.data.AlertList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherAlertPresenter extends MJPresenter<WeatherAlertPresenter.WeatherAlertCallback> {
    /**
     * Keeps the same callback given to the superclass so the asynchronous listeners below can
     * reach its screen-specific methods.
     */
    private WeatherAlertCallback callback2;

    public interface WeatherAlertCallback extends ICallback {
        void showWeather(Weather weather);

        void onPhotoAlertLoaded(PhotoAlertResult result);

        void onWeatherUpdateFailed(Result result);
    }

    public WeatherAlertPresenter(WeatherAlertCallback callback) {
        super(callback);
        this.callback2 = callback;
    }

    /**
     * Returns null when the current area has no cached weather, detail or alert list. Otherwise it
     * returns a new list, so sorting it in place (as the adapter's setAlerts does) leaves the
     * provider's cached list untouched.
     */
    protected List<AlertList.Alert> getAlertList() {
        AreaInfo currentArea = MJAreaManager.getCurrentArea();
        Weather curWeather = WeatherProvider.getInstance().getWeather(currentArea);
        if (curWeather != null && curWeather.mDetail != null && curWeather.mDetail.mAlertList != null) {

            List<AlertList.Alert> alerts = new ArrayList<>();
            alerts.addAll(curWeather.mDetail.mAlertList.mAlert);
            return alerts;
        } else {
            return null;
        }

    }

    public void requestPhotoAlert() {
        PhotoAlertRequest request = new PhotoAlertRequest();
        request.execute(new MJBaseHttpCallback<PhotoAlertResult>() {
            @Override
            protected void onSuccess(PhotoAlertResult pushResult) {
                // Only a non-null result that reports OK is saved and passed on; failures below
                // are ignored, so the previously stored promo JSON stays in place.
                if (pushResult != null && pushResult.OK()) {
                    Gson gson = new Gson();
                    new DefaultPrefer().setAlertOptInfo(gson.toJson(pushResult));
                    callback2.onPhotoAlertLoaded(pushResult);
                }
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    protected void refreshWeather(AreaInfo area) {
        Weather weather = WeatherProvider.getInstance().getWeather(area);
        // The cached weather, if any, is flagged for a forced update before the updater runs; a
        // missing cache entry is skipped. Only update success and failure are forwarded, and
        // location updates are ignored.
        if (weather != null) {
            weather.setForceUpdate(true);
        }
        WeatherUpdater updater = new WeatherUpdater();
        updater.updateWeather(area, new WeatherUpdateListener() {
            @Override
            public void onLocationUpdated(AreaInfo areaInfo, MJLocation location) {

            }

            @Override
            public void onWeatherUpdated(AreaInfo areaInfo, Weather weatherData) {
                callback2.showWeather(weatherData);

            }

            @Override
            public void onUpdateFailed(AreaInfo areaInfo, Result result) {
                callback2.onWeatherUpdateFailed(result);
            }
        });
    }

    /**
     * A null or empty list gives "". Otherwise the text is the share title, a space and the city
     * name, then "，". Each alert then adds its publish time as month, day and time, the publish
     * string, its name and "，". The text ends with the tip, "￥#" and the link whose internal_id is
     * the city id. Without a current area the city name is empty and the id is 0.
     */
    protected String buildShareText(List<AlertList.Alert> mAlertlist) {
        if (mAlertlist == null || mAlertlist.isEmpty()) {
            return "";
        } else {
            AreaInfo currentArea = MJAreaManager.getCurrentArea();
            String cityNameContent = "";
            int cityId = 0;
            if (currentArea != null) {
                cityNameContent = currentArea.cityName;
                cityId = currentArea.cityId;
            }
            String shareContent = AppDelegate.getAppContext().getString(R.string.weather_alert_share_title) + " " + cityNameContent;

            // 预警信息
            StringBuilder content = new StringBuilder("");
            for (AlertList.Alert alert : mAlertlist) {
                content.append(DateFormatTool.formatDate(new Date(alert.mPublishTime), "M月d日 HH:mm"));
                content.append(ResUtil.getString(R.string.publish));
                content.append(alert.mName);
                content.append("，");
            }
            shareContent += "，"
                    + content.toString()
                    + AppDelegate.getAppContext().getString(R.string.weather_alert_tip)
                    + "￥"
                    + "#"
                    + "http://m.weather.example/param/alert" + "?internal_id=" + cityId + "&from=" + "weatherapp";
            return shareContent;
        }
    }
}

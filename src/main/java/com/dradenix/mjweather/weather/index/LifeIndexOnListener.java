/*
 * Handles a tap on one life index entry. It logs a click event, then picks one action. It hands
 * the click to the ad control registered under the entry's id, opens the forum, does nothing for
 * typhoon, or opens the browser. For the browser, an {areaInfo} placeholder is appended to the
 * entry's link. Placeholders are then filled from the current area's weather, the device and
 * settings, and language and unit parameters are appended last. For ad entries whose click URL
 * contains the "w5" id, the sense value is written into the JSON click payload before the click is
 * forwarded.
 */
package com.dradenix.mjweather.weather.index;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.forum.ui.ForumMainActivity;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.index.util.UrlBuilder;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.UNIT_PRESSURE;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.IndexList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.webview.BrowserActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeIndexOnListener implements View.OnClickListener {
    private IndexList.Index index;
    private HashMap<String, CommonAdControl> adControls;
    /**
     * Used only when rewriting the "w5" ad click payload.
     */
    private final String sense;

    public LifeIndexOnListener(IndexList.Index index, HashMap<String, CommonAdControl> adControls, String sense) {
        this.index = index;
        this.adControls = adControls;
        this.sense = sense;
    }


    /**
     * Returns the url unchanged when there is no current area or no weather for it, so its
     * placeholders stay as literal text. With no mDetail, {cond}, {aqi} and the forecast
     * placeholders also stay. {identify} is filled only when the IMEI preference is on.
     */
    private String buildUrl(String url) {
        AreaInfo cur_areaInfo = MJAreaManager.getCurrentArea();
        Weather weather = WeatherProvider.getInstance().getWeather(cur_areaInfo);
        if (cur_areaInfo != null && weather != null) {
            UrlBuilder builder = new UrlBuilder(url);
            // { cond } 实况天气温度{ aqi } 空气质量{ timestamp } 当前的毫秒数{ areaInfo } 城市 ID{ isloc } 是否定位城市{ platform } 安卓Platform = Android
            // { net } 当前网络类型{ width } 设备屏幕宽度{ height } 设备屏幕高度{ device } 设备型号{ forecastHigh } 最高预报温度{ forecastLow } 最低预报温度{ identify } 设备号（如果打开互联网偏好的话进行替换）

            if (weather.mDetail != null) {
                if (weather.mDetail.mCondition != null) {
                    builder.replace("{cond}", String.valueOf(weather.mDetail.mCondition.mTemperature));
                }
                builder.replace("{aqi}", String.valueOf(weather.mDetail.mAqi));
            }
            builder.replace("{timestamp}", String.valueOf(System.currentTimeMillis()));
            builder.replace("{areaInfo}", String.valueOf(cur_areaInfo.cityId));
            builder.replace("{platform}", "Android");
            builder.replace("{net}", DeviceTool.getNetworkType());
            builder.replace("{width}", String.valueOf(DeviceTool.getScreenWidth()));
            builder.replace("{height}", String.valueOf(DeviceTool.getScreenHeight()));
            builder.replace("{device}", Build.MODEL);
            builder.replace("{isloc}", locationFlag(weather));
            if (new ProcessPrefer().isHttpImeiEnabled()) {
                builder.replace("{identify}", DeviceTool.getImei());
            }
            // Needs more than two forecast days and reads index 1, the second day. With three
            // days, day 1's high and low are used. With exactly two, the placeholders stay.
            if (weather.mDetail != null && weather.mDetail.mForecastDayList != null && weather.mDetail.mForecastDayList.mForecastDay != null && weather.mDetail.mForecastDayList.mForecastDay.size() > 2) {
                builder.replace("{forecastHigh}", String.valueOf(weather.mDetail.mForecastDayList.mForecastDay.get(1).mTemperatureHigh));
                builder.replace("{forecastLow}", String.valueOf(weather.mDetail.mForecastDayList.mForecastDay.get(1).mTemperatureLow));
            }
            url = builder.build();
        }
        return url;
    }

    private String locationFlag(Weather weather) {
        return weather.isLocation() ? "1" : "0";
    }

    /**
     * Example: "page" becomes "page?{areaInfo}" and "page?a=1" becomes "page?a=1&{areaInfo}".
     * After buildUrl, the city id sits there as a bare query token.
     */
    private String buildBrowserUrl(String url) {
        if (url.contains("?")) {
            url = url + "&";
        } else {
            url = url + "?";
        }
        url += "{areaInfo}";
        url = buildUrl(url);
        // Appended after placeholder replacement, so these parameters are added even when buildUrl
        // left the url unchanged.
        return (url += "&lang=" + SettingCenter.getInstance().getLanguage().name() + "&tu=" + UNIT_TEMP.getSymbolByCurrentUnitTemp() +
                "&wu=" + SettingCenter.getInstance().getUnitSpeed().getHttpTag() + "&au=" + UNIT_PRESSURE.getSymbolByCurrentUnitPressure());

    }

    @Override
    public void onClick(View view) {
        if (index == null) return;
        // The code is sent both as the event value and as property1 in the JSON.
        String codeValue = String.valueOf(index.mCode);
        //点击数据统计
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("property1", codeValue);
        } catch (JSONException e) {
            MJLogger.logException("LifeIndexOnListener", e);
        }
        // Still logged when the put failed; the JSON object is then empty.
        EventManager.getInstance().logEventWithJson(EVENT_TAG.WEATHER_INDEX_CLICK, codeValue, jsonObject);


        // The ad path below is taken only for ad entries whose id maps to a control with a
        // non-empty clickUrl. It returns before any URL handling.
        String id = String.valueOf(index.id);

        //广告处理
        if (index.isAd && adControls != null && id != null && adControls.get(id) != null && adControls.get(id).getAdInfo() != null && !TextUtils.isEmpty(adControls.get(id).getAdInfo().clickUrl)) {
            String clickUrl = adControls.get(id).getAdInfo().clickUrl;
            // Matched as a literal substring before parsing. If parsing fails, the error is
            // logged, the original clickUrl is kept, and the click is still forwarded.
            if (clickUrl.contains("\"ids\":\"w5\"")) {
                try {
                    JSONObject json = new JSONObject(clickUrl);
                    if (json.has("propertys")) {
                        JSONObject clickParams = json.optJSONObject("propertys");
                        if (clickParams != null) {
                            clickParams.put("sense", sense);
                        }
                        // The rewritten JSON is stored back on the ad info so setClick sees the
                        // added sense. This happens only when "propertys" is present.
                        adControls.get(id).getAdInfo().clickUrl = json.toString();
                    }
                } catch (Exception e) {
                    MJLogger.logError("LifeIndexOnListener", e.getMessage());
                }
            }
            adControls.get(id).setClick(view);
            return;
        }
        // An entry with a null mUrl opens nothing; only the click event is logged.
        if (index.mUrl != null && index.mUrl.equals("forum")) {
            EventManager.getInstance().logEvent(EVENT_TAG.FORUM_CLICK_CIRCLE);
            ForumMainActivity.startMe(AppDelegate.getAppContext(), 1);
        } else if (index.mUrl != null && index.mUrl.equals("typhoon")) {
            // typhoon entries open nothing here
        } else if (index.mUrl != null) {
            // 进入H5网页
            Intent intent = new Intent(MJApplication.sContext, BrowserActivity.class);
            if (index.mCode == 1) {
                // Code 1 gets a title extra, stored as the int resource id.
                intent.putExtra("title", R.string.life_item_car_limit);
            }
            intent.putExtra("index_code", index.mCode);
            intent.putExtra("target_url", buildBrowserUrl(index.mUrl));
            // The activity is started from the application context, not an Activity, and Android
            // requires NEW_TASK in that case.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppDelegate.getAppContext().startActivity(intent);
        }
    }
}

package com.dradenix.mjad.statistics;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.log.MojiAdMaterialStatRequest;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.splash.data.AdSplashVideo;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方SDK广告素材的上报。
 */
public class AdMaterialStat {

    /**
     * Reports material of a third-party SDK ad; any other position stat, or a null ad, sends
     * nothing. adStatus true is sent as stat_type 1, false as 2.
     */
    public void sendCommonAdStat(boolean adStatus, AdCommon adCommon) {
        if (adCommon != null && adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
            JSONObject obj = new JSONObject();
            //城市信息
            final AreaInfo areaInfo = MJAreaManager.getCurrentArea();
            // The weather is looked up for the current area even when that area is null; the null
            // check comes only after this call.
            final Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
            try {
                if (areaInfo != null) {
                    // For a located area the city id comes from the area manager's location city
                    // rather than from areaInfo.cityId.
                    if (areaInfo.isLocation) {
                        obj.put("city_id", MJAreaManager.getLocationCityId());
                        obj.put("is_local", true);
                    } else {
                        obj.put("city_id", areaInfo.cityId);
                        obj.put("is_local", false);
                    }
                }
                if (weather != null && weather.mDetail != null) {
                    if (weather.mDetail.mCondition != null) {
                        obj.put("weather_id", weather.mDetail.mCondition.mIcon);
                        obj.put("temp", weather.mDetail.mCondition.mTemperature);
                    }
                    if (weather.mDetail.mAqi != null) {
                        obj.put("aqi", weather.mDetail.mAqi.mValue);
                    }
                }
                if (adCommon.position != null) {
                    obj.put("position", adCommon.position.value);
                }
                obj.put("ad_id", adCommon.id);
                obj.put("ad_style", adCommon.adStyle);
                obj.put("ad_title", adCommon.title);
                obj.put("ad_desc", adCommon.description);
                obj.put("ad_click_url", adCommon.clickUrl);
                if (adCommon.imageInfo != null) {
                    obj.put("ad_img_url", adCommon.imageInfo.imageUrl);
                }
                if (adCommon.iconInfo != null) {
                    obj.put("ad_icon_url", adCommon.iconInfo.iconUrl);
                }
                obj.put("app_star", adCommon.appStar);
                // NaN or infinite prices are replaced with -1 before put, because JSONObject.put
                // throws JSONException for non-finite doubles. The ad object itself is changed,
                // not only the report.
                if (Double.isNaN(adCommon.appPrice) || Double.isInfinite(adCommon.appPrice)) {
                    adCommon.appPrice = -1;
                }
                obj.put("app_price", adCommon.appPrice);
                obj.put("unique_id", adCommon.sessionId);
                obj.put("stat_type", adStatus ? 1 : 2);
            } catch (JSONException e) {
                MJLogger.e("lake", e);
            }
            MJLogger.debug("lake", "lake---AdMaterialStat----sendCommonAdStat:" + obj.toString());
            new MojiAdMaterialStatRequest(obj).execute();
        }
    }

    /**
     * Same report as sendCommonAdStat for splash ads. ad_style is taken from splashShowType, and
     * no icon url is sent.
     */
    public void sendSplashAdStat(boolean adStatus, AdSplashVideo splashAdInfo) {
        if (splashAdInfo != null && splashAdInfo.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
            JSONObject obj = new JSONObject();
            //城市信息
            final AreaInfo areaInfo = MJAreaManager.getCurrentArea();
            final Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
            try {
                if (areaInfo != null) {
                    if (areaInfo.isLocation) {
                        obj.put("city_id", MJAreaManager.getLocationCityId());
                        obj.put("is_local", true);
                    } else {
                        obj.put("city_id", areaInfo.cityId);
                        obj.put("is_local", false);
                    }
                }
                if (weather != null && weather.mDetail != null) {
                    if (weather.mDetail.mCondition != null) {
                        obj.put("weather_id", weather.mDetail.mCondition.mIcon);
                        obj.put("temp", weather.mDetail.mCondition.mTemperature);
                    }
                    if (weather.mDetail.mAqi != null) {
                        obj.put("aqi", weather.mDetail.mAqi.mValue);
                    }
                }
                if (splashAdInfo.position != null) {
                    obj.put("position", splashAdInfo.position.value);
                }
                obj.put("ad_id", splashAdInfo.id);
                obj.put("ad_style", splashAdInfo.splashShowType);
                obj.put("ad_title", splashAdInfo.title);
                obj.put("ad_desc", splashAdInfo.desc);
                obj.put("ad_click_url", splashAdInfo.clickUrl);
                if (splashAdInfo.imageInfo != null) {
                    obj.put("ad_img_url", splashAdInfo.imageInfo.imageUrl);
                }
                obj.put("app_star", splashAdInfo.appStar);
                // Non-finite prices become -1 on the splash object itself, since JSONObject
                // rejects NaN and infinity.
                if (Double.isNaN(splashAdInfo.appPrice) || Double.isInfinite(splashAdInfo.appPrice)) {
                    splashAdInfo.appPrice = -1;
                }
                obj.put("app_price", splashAdInfo.appPrice);
                obj.put("unique_id", splashAdInfo.sessionId);
                obj.put("stat_type", adStatus ? 1 : 2);
            } catch (JSONException e) {
                MJLogger.e("AdMaterialStat", e);
            }
            MJLogger.debug("lake", "lake---AdMaterialStat----sendSplashAdStat:" + obj.toString());
            new MojiAdMaterialStatRequest(obj).execute();
        }
    }

}

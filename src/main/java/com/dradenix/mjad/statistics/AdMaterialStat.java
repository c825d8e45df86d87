/*
 * Builds a JSON report of a third-party SDK ad's material and sends it with
 * MojiAdMaterialStatRequest, but only when the ad's adPositionStat is AD_THIRD_SDK_PRIORITY. Each
 * report joins the current area's city data, that area's weather, and the ad's own fields. One
 * entry point handles common ads and the other handles splash video ads, filling the same keys
 * from differently named fields. A JSONException is logged, and the request is still sent with
 * whatever keys were put before the failure.
 */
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
     * Reports one common ad: adStatus picks stat_type, and the method returns without sending
     * anything when adCommon is null or is not third-SDK priority.
     */
    public void sendCommonAdStat(boolean adStatus, AdCommon adCommon) {
        if (adCommon != null && adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
            JSONObject stat = new JSONObject();
            //城市信息
            final AreaInfo areaInfo = MJAreaManager.getCurrentArea();
            // Weather is looked up for the same area that supplies city_id, so the city and
            // weather fields describe one place.
            final Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
            try {
                if (areaInfo != null) {
                    // For a located area, city_id comes from MJAreaManager.getLocationCityId()
                    // instead of areaInfo.cityId, and is_local records which source was used.
                    if (areaInfo.isLocation) {
                        stat.put("city_id", MJAreaManager.getLocationCityId());
                        stat.put("is_local", true);
                    } else {
                        stat.put("city_id", areaInfo.cityId);
                        stat.put("is_local", false);
                    }
                }
                // Each weather key is added only when every level above it is non-null, so missing
                // data leaves keys out of the report rather than failing it.
                if (weather != null && weather.mDetail != null) {
                    if (weather.mDetail.mCondition != null) {
                        stat.put("weather_id", weather.mDetail.mCondition.mIcon);
                        stat.put("temp", weather.mDetail.mCondition.mTemperature);
                    }
                    if (weather.mDetail.mAqi != null) {
                        stat.put("aqi", weather.mDetail.mAqi.mValue);
                    }
                }
                if (adCommon.position != null) {
                    stat.put("position", adCommon.position.value);
                }
                stat.put("ad_id", adCommon.id);
                stat.put("ad_style", adCommon.adStyle);
                stat.put("ad_title", adCommon.title);
                stat.put("ad_desc", adCommon.description);
                stat.put("ad_click_url", adCommon.clickUrl);
                if (adCommon.imageInfo != null) {
                    stat.put("ad_img_url", adCommon.imageInfo.imageUrl);
                }
                if (adCommon.iconInfo != null) {
                    stat.put("ad_icon_url", adCommon.iconInfo.iconUrl);
                }
                stat.put("app_star", adCommon.appStar);
                // JSONObject.put rejects NaN and infinite doubles with JSONException, which would
                // skip unique_id and stat_type, so such prices become -1 first; the -1 is written
                // back into adCommon itself, so the caller's object changes too (NaN is reported
                // as -1.0).
                if (Double.isNaN(adCommon.appPrice) || Double.isInfinite(adCommon.appPrice)) {
                    adCommon.appPrice = -1;
                }
                stat.put("app_price", adCommon.appPrice);
                stat.put("unique_id", adCommon.sessionId);
                // stat_type is 1 when adStatus is true and 2 when it is false.
                stat.put("stat_type", adStatus ? 1 : 2);
            } catch (JSONException e) {
                MJLogger.e("lake", e);
            }
            MJLogger.debug("lake", "lake---AdMaterialStat----sendCommonAdStat:" + stat.toString());
            // Runs even after a caught JSONException, so a partly filled object can be sent.
            new MojiAdMaterialStatRequest(stat).execute();
        }
    }

    /**
     * Splash variant of the same report: ad_style comes from splashShowType, ad_desc comes from
     * desc, and no ad_icon_url is sent.
     */
    public void sendSplashAdStat(boolean adStatus, AdSplashVideo splashAdInfo) {
        if (splashAdInfo != null && splashAdInfo.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
            JSONObject stat = new JSONObject();
            //城市信息
            final AreaInfo areaInfo = MJAreaManager.getCurrentArea();
            final Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
            try {
                if (areaInfo != null) {
                    if (areaInfo.isLocation) {
                        stat.put("city_id", MJAreaManager.getLocationCityId());
                        stat.put("is_local", true);
                    } else {
                        stat.put("city_id", areaInfo.cityId);
                        stat.put("is_local", false);
                    }
                }
                if (weather != null && weather.mDetail != null) {
                    if (weather.mDetail.mCondition != null) {
                        stat.put("weather_id", weather.mDetail.mCondition.mIcon);
                        stat.put("temp", weather.mDetail.mCondition.mTemperature);
                    }
                    if (weather.mDetail.mAqi != null) {
                        stat.put("aqi", weather.mDetail.mAqi.mValue);
                    }
                }
                if (splashAdInfo.position != null) {
                    stat.put("position", splashAdInfo.position.value);
                }
                stat.put("ad_id", splashAdInfo.id);
                stat.put("ad_style", splashAdInfo.splashShowType);
                stat.put("ad_title", splashAdInfo.title);
                stat.put("ad_desc", splashAdInfo.desc);
                stat.put("ad_click_url", splashAdInfo.clickUrl);
                if (splashAdInfo.imageInfo != null) {
                    stat.put("ad_img_url", splashAdInfo.imageInfo.imageUrl);
                }
                stat.put("app_star", splashAdInfo.appStar);
                // Same NaN and infinity guard as the common-ad report; it also overwrites
                // splashAdInfo.appPrice with -1.
                if (Double.isNaN(splashAdInfo.appPrice) || Double.isInfinite(splashAdInfo.appPrice)) {
                    splashAdInfo.appPrice = -1;
                }
                stat.put("app_price", splashAdInfo.appPrice);
                stat.put("unique_id", splashAdInfo.sessionId);
                stat.put("stat_type", adStatus ? 1 : 2);
            } catch (JSONException e) {
                MJLogger.e("AdMaterialStat", e);
            }
            MJLogger.debug("lake", "lake---AdMaterialStat----sendSplashAdStat:" + stat.toString());
            new MojiAdMaterialStatRequest(stat).execute();
        }
    }

}

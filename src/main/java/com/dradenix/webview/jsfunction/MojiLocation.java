/*
 * Answers a page's requests about cities: the list of added areas, the current city and the
 * located city. Each reply is a JSON string built from MJAreaManager, the WeatherProvider weather
 * and the last AMap location HistoryLocationHelper stored. When isEncryt is true, each value is
 * made a string and DESUtil-encrypted on its own, with keys left plain. The located area is
 * handled apart: its city id comes from getLocationCityId and its coordinates from the stored
 * location. Depending on the method, missing data gives "{}", "" or a code 0 reply.
 */
package com.dradenix.webview.jsfunction;

import android.content.Context;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.encode.DESUtil;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MojiLocation {
    /**
     * @param context 上下文
     * @return JSON字符串
     */
    public static String getCityList(Context context, Boolean isEncryt) {
        // Each city becomes one entry in list order; a null or empty list yields only code 0 and a
        // message.
        List<AreaInfo> areaList = MJAreaManager.getAllAreas();
        JSONArray jsonArr = new JSONArray();
        JSONObject json = new JSONObject();
        // isEncryt is unboxed here, outside any try, so a null value throws NullPointerException
        // to the caller.
        if (isEncryt) {
            try {
                if (areaList == null || areaList.size() == 0) {
                    // Even code is encrypted in this branch, and it is set only for the empty
                    // case, so a successful encrypted reply carries msg and data but no code key.
                    json.put("code", DESUtil.encrypt(String.valueOf(0)));
                    json.put("msg", DESUtil.encrypt("未获取到已经添加的城市信息"));

                } else {
                    json.put("msg", DESUtil.encrypt("获取到添加城市的信息"));
                    for (int i = 0; i < areaList.size(); i++) {
                        AreaInfo area = areaList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        JSONObject lon_lat = new JSONObject();
                        // For the located entry the id comes from getLocationCityId rather than
                        // area.cityId.
                        if (area.isLocation) {
                            jsonObject.put("is_location", DESUtil.encrypt(String.valueOf(1)));
                            jsonObject.put("city_id", DESUtil.encrypt(String.valueOf(MJAreaManager.getLocationCityId())));
                            MJLocation moJiLocation = HistoryLocationHelper.getHistoryLocation(context, MJLocationSource.AMAP_LOCATION);
                            // Without a stored location, position stays an empty object; each
                            // coordinate is encrypted separately as a string.
                            if (moJiLocation != null) {
                                lon_lat.put("lat", DESUtil.encrypt(String.valueOf(moJiLocation.getLatitude())));
                                lon_lat.put("lon", DESUtil.encrypt(String.valueOf(moJiLocation.getLongitude())));
                            }
                            jsonObject.put("position", lon_lat);
                        } else {
                            jsonObject.put("is_location", DESUtil.encrypt(String.valueOf(0)));
                            jsonObject.put("city_id", DESUtil.encrypt(String.valueOf(area.cityId)));
                            jsonObject.put("position", lon_lat);
                        }
                        jsonObject.put("city_name", DESUtil.encrypt(area.cityName));

                        // The current area is read again for each city; in this branch a null
                        // current area marks every city 0.
                        AreaInfo curArea = MJAreaManager.getCurrentArea();
                        if (curArea != null && curArea.cityId == area.cityId) {
                            jsonObject.put("is_choose", DESUtil.encrypt(String.valueOf(1)));
                        } else {
                            jsonObject.put("is_choose", DESUtil.encrypt(String.valueOf(0)));
                        }

                        jsonArr.put(jsonObject);
                    }
                    json.put("data", jsonArr);
                }
            } catch (Exception e) {
                MJLogger.e("MojiLocation", e);
            }
        } else {
            // Only JSONException is caught in this branch, so a runtime exception from the area or
            // location calls reaches the caller.
            try {
                if (areaList == null || areaList.size() == 0) {
                    json.put("code", 0);
                    json.put("msg", "未获取到已经添加的城市信息！");
                } else {
                    json.put("msg", "获取到添加城市的信息！");
                    for (int i = 0; i < areaList.size(); i++) {
                        AreaInfo area = areaList.get(i);
                        JSONObject jsonObject = new JSONObject();
                        JSONObject lon_lat = new JSONObject();
                        // The if and else are swapped relative to the encrypted path but build the
                        // same keys, with plain numbers.
                        if (!area.isLocation) {
                            jsonObject.put("is_location", 0);
                            jsonObject.put("city_id", area.cityId);
                            jsonObject.put("position", lon_lat);
                        } else {
                            jsonObject.put("is_location", 1);
                            jsonObject.put("city_id", MJAreaManager.getLocationCityId());
                            MJLocation moJiLocation = HistoryLocationHelper.getHistoryLocation(context, MJLocationSource.AMAP_LOCATION);
                            if (moJiLocation != null) {
                                lon_lat.put("lat", moJiLocation.getLatitude());
                                lon_lat.put("lon", moJiLocation.getLongitude());
                            }
                            jsonObject.put("position", lon_lat);
                        }
                        jsonObject.put("city_name", area.cityName);

                        AreaInfo curArea = MJAreaManager.getCurrentArea();
                        // The test is the reverse of the encrypted branch, so a null current area
                        // falls to the else and marks every city 1.
                        if (curArea != null && curArea.cityId != area.cityId) {
                            jsonObject.put("is_choose", 0);
                        } else {
                            jsonObject.put("is_choose", 1);
                        }

                        jsonArr.put(jsonObject);
                    }
                    json.put("data", jsonArr);
                }
            } catch (JSONException e) {
                MJLogger.e("MojiLocation", e);
            }
        }

        return json.toString();
    }

    /**
     * Returns the empty string, not JSON, when no weather is available and also after any
     * exception; success gives code 1 and data.
     */
    public static String getCurrentCityInfo(Boolean isEncryt) {
        AreaInfo currentArea = MJAreaManager.getCurrentArea();
        Weather weather = WeatherProvider.getInstance().getWeather(currentArea);
        if (weather == null || weather.mDetail == null) {
            return "";
        }

        JSONObject json = new JSONObject();

        JSONObject jsonObject = new JSONObject();
        try {

            if (isEncryt) {
                // city_id and both coordinates are always empty strings; the weather's city id
                // goes under internal_id instead.
                jsonObject.put("city_id", "");
                jsonObject.put("internal_id", DESUtil.encrypt(weather.mDetail.mCityId + ""));
                jsonObject.put("city_name", DESUtil.encrypt(weather.mDetail.mCityName));

                JSONObject lon_lat = new JSONObject();
                lon_lat.put("lon", "");
                lon_lat.put("lat", "");

                jsonObject.put("position", lon_lat);
            } else {
                jsonObject.put("city_id", "");
                // In the plain branch internal_id keeps the id's own type rather than a string.
                jsonObject.put("internal_id", weather.mDetail.mCityId);
                jsonObject.put("city_name", weather.mDetail.mCityName);

                JSONObject lon_lat = new JSONObject();
                lon_lat.put("lon", "");
                lon_lat.put("lat", "");

                jsonObject.put("position", lon_lat);
            }

            json.put("code", 1);
            json.put("data", jsonObject);

            return json.toString();
        } catch (Exception e) {
            MJLogger.e("MojiLocation", e);
            try {
                json.put("data", jsonObject);
                json.put("code", 0);
                json.put("msg", "无法获得您想要的信息");
            } catch (JSONException jsonException) {
                MJLogger.e("MojiLocation", jsonException);
            }
            return "";
        }
    }

    public static String getLocationInfo(Context context, Boolean isEncryt) {
        // A fresh AreaInfo flagged isLocation asks the provider for the located city's weather
        // without looking up the stored area list.
        AreaInfo areaInfo = new AreaInfo();
        areaInfo.isLocation = true;
        Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
        JSONObject json = new JSONObject();
        if (weather == null || weather.mDetail == null) {
            return json.toString();
        }

        JSONObject jsonObject = new JSONObject();
        // With no stored location the method goes to the code 0 reply below, even when weather
        // exists.
        MJLocation moJiLocation = HistoryLocationHelper.getHistoryLocation(context, MJLocationSource.AMAP_LOCATION);
        if (moJiLocation != null) {
            try {
                boolean isSuccess = true;
                if (isEncryt) {
                    jsonObject.put("city_id", "");
                    jsonObject.put("internal_id", DESUtil.encrypt(weather.mDetail.mCityId + ""));
                    // The name comes from the stored location, while internal_id comes from the
                    // weather detail.
                    jsonObject.put("city_name", DESUtil.encrypt(moJiLocation.getCity()));

                    JSONObject lon_lat = new JSONObject();
                    lon_lat.put("lon", DESUtil.encrypt(moJiLocation.getLongitude() + ""));
                    lon_lat.put("lat", DESUtil.encrypt(moJiLocation.getLatitude() + ""));

                    jsonObject.put("position", lon_lat);
                } else {
                    jsonObject.put("city_id", "");
                    jsonObject.put("internal_id", weather.mDetail.mCityId);
                    jsonObject.put("city_name", moJiLocation.getCity());

                    JSONObject lon_lat = new JSONObject();
                    lon_lat.put("lon", moJiLocation.getLongitude());
                    lon_lat.put("lat", moJiLocation.getLatitude());

                    jsonObject.put("position", lon_lat);
                }

                if (isSuccess) {
                    json.put("code", 1);
                } else {
                    json.put("code", 0);
                }

                json.put("data", jsonObject);
                // time is the location's own getTime value and is never encrypted, in either
                // branch.
                json.put("time", moJiLocation.getTime());

                return json.toString();
            } catch (Exception e) {
                MJLogger.e("MojiLocation", e);
            }
        }
        // Reached when there is no stored location or building threw; data may hold fields written
        // before the failure.
        try {
            json.put("data", jsonObject);
            json.put("code", 0);
            json.put("msg", "无法获得您想要的信息");

        } catch (JSONException e) {
            MJLogger.e("MojiLocation", e);
        }
        return json.toString();
    }
}

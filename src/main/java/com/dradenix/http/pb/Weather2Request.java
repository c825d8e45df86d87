/*
 * Builds a weather stream request whose "city" parameter is a JSON array with one object per area.
 * The area-list constructor identifies each area by its city id; a location area gets zero
 * coordinates and empty cell values. The other constructor builds one location entry from live
 * GPS, cell and fallback coordinates. Every entry also carries the avatar id, an optional avatar
 * version, a "voice" settings object and cr=1.
 */
package com.dradenix.http.pb;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dradenix.common.MJProperty;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weather2Request extends PbBaseRequest {
  public Weather2Request(String url, AreaInfo[] areaInfos) {
    super(url);
    // With these zero and empty arguments, a location area fails both the GPS and cell checks. It
    // is therefore sent with cdmaLat and cdmaLon of 0.0 and coordinate 5.
    JSONArray jsonArray = buildCityArray(areaInfos, 0.0, 0.0, "", "", "", 0.0, 0.0);
    addKeyValue("city", jsonArray);
  }

  /**
   * Longitude comes before latitude here, while isValidLocation takes latitude first.
   */
  private JSONArray buildCityArray(AreaInfo[] areaInfos, double longNew, double latNew,
                                   String address, String laq, String cil, double cdmaLat,
                                   double cdmaLon) {
    JSONArray jsonArray = new JSONArray();
    // A JSONException ends the loop and returns the entries built so far, so the array can hold
    // fewer objects than there are areas.
    try {
      for (int i = 0; i < areaInfos.length; i++) {
        JSONObject jsonWeather = new JSONObject();
        jsonWeather.put("avatarId", MJProperty.getDefaultPrefValue());

        String avatarVersion = MJProperty.getAvatarVersion();
        if (!TextUtils.isEmpty(avatarVersion)) {
          jsonWeather.put("avatar_version", avatarVersion);
        }

        AreaInfo areaInfo = areaInfos[i];
        // Areas that are not locations are sent as type 0 with cityId; all three location branches
        // use type 1.
        if (!areaInfo.isLocation) {
          jsonWeather.put("type", 0);
          jsonWeather.put("id", areaInfo.cityId);
        } else {//定位城市
          // GPS takes precedence over cell data, and cell data over the cdma fallback. In each
          // branch, a non-empty address is added as location.
          if (isValidLocation(latNew, longNew)) {
            //有gps信号
            jsonWeather.put("type", 1);
            jsonWeather.put("lat", latNew);
            jsonWeather.put("lon", longNew);
            jsonWeather.put("coordinate", 2);
            if (!TextUtils.isEmpty(address)) {
              jsonWeather.put("location", address);
            }
          } else {
            if (hasCellLocation(laq, cil)) {
              //有基站信号
              jsonWeather.put("type", 1);
              jsonWeather.put("lac", laq);
              jsonWeather.put("cid", cil);
              if (!TextUtils.isEmpty(address)) {
                jsonWeather.put("location", address);
              }
            } else {
              //无gps 无基站信号
              jsonWeather.put("type", 1);
              jsonWeather.put("cdmaLat", cdmaLat);
              jsonWeather.put("cdmaLon", cdmaLon);
              jsonWeather.put("coordinate", 5);
              if (!TextUtils.isEmpty(address)) {
                jsonWeather.put("location", address);
              }
            }
          }
        }

        //设置的信息
        jsonWeather.put("voice", buildLocaleInfo());
        jsonWeather.put("cr", 1);

        jsonArray.put(i, jsonWeather);
      }
    } catch (JSONException e) {
      MJLogger.e("Weather2Request", e);
    }
    return jsonArray;
  }

  @NonNull
  private JSONObject buildLocaleInfo() throws JSONException {
    JSONObject jsonVoice = new JSONObject();
    jsonVoice.put("lang", MJProperty.getSettingUnitName());
    jsonVoice.put("tu", MJProperty.getPrimaryHttpTag());
    jsonVoice.put("wu", MJProperty.getSecondaryHttpTag());
    return jsonVoice;
  }

  /**
   * Valid only when neither value prints as "0.0". For example, lat 31.2 and lon 0.0 gives false,
   * so that position goes to the cell or cdma branch.
   */
  private static boolean isValidLocation(double latNew, double longNew) {
    boolean res = false;
    try {
      if (!("0.0".equals(String.valueOf(latNew))) && !("0.0".equals(String.valueOf(longNew)))) {
        res = true;
      }
    } catch (Exception e) {
      MJLogger.e("Weather2Request", e);
    }
    return res;
  }

  /**
   * True if either value is usable; laq "123" with cil null counts. The string "null" counts as
   * missing, so laq "null" with cil "" gives false.
   */
  private static boolean hasCellLocation(String laq, String cil) {
    return !isNullOrEmpty(laq) || !isNullOrEmpty(cil);
  }

  private static boolean isNullOrEmpty(String str) {
    return TextUtils.isEmpty(str) || "null".equals(str);
  }

  /**
   * Single-entry request for the current location. Only isLocation is set on the area, so the GPS,
   * cell or cdma fields come from these arguments.
   */
  public Weather2Request(String url, double longNew, double latNew, String address, String laq,
                         String cil, double cdmaLat, double cdmaLon) {
    super(url);
    AreaInfo areaInfo = new AreaInfo();
    areaInfo.isLocation = true;
    JSONArray jsonArray =
            buildCityArray(new AreaInfo[]{areaInfo}, longNew, latNew, address, laq, cil, cdmaLat,
                    cdmaLon);
    addKeyValue("city", jsonArray);
  }

}

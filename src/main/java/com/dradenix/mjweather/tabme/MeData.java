/*
 * Adapts one "me" tab entrance to IWindowData so the jump code can open it. Only the id, link
 * type, link subtype and link parameter carry data; the title, icon, content, description and
 * extra getters return null, and the show type is 0. For link type 1, getLinkParam rewrites the
 * link. A shop ad-union page link gets an encoded parameter block added, and any other link gets
 * the city id and, when enabled, the device id filled in. The city id is fixed when the object is
 * built.
 */
package com.dradenix.mjweather.tabme;

import android.text.TextUtils;
import android.util.Base64;

import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.http.show.IWindowData;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.weather.index.util.UrlBuilder;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.DeviceTool;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MeData implements IWindowData {

    private MeServiceEntity.EntranceRegionResListBean.EntranceResListBean entrance;
    /**
     * Put in place of "{cityId}" in type-1 links that are not shop links.
     */
    private final String cityId;

    public MeData(MeServiceEntity.EntranceRegionResListBean.EntranceResListBean entrance, String cityId) {
        this.entrance = entrance;
        this.cityId = cityId;
    }


    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public int getShowType() {
        return 0;
    }

    /**
     * Rebuilt on every call. Link types other than 1, and empty links, are returned unchanged,
     * which may be null.
     */
    @Override
    public String getLinkParam() {
        String url = entrance.link_param;
        if (getLinkType() == 1 && !TextUtils.isEmpty(url)) {
            // Links containing the ad-union page prefix take the shop path; all other type-1 links
            // take the city path.
            if (url.contains("https://aduland.dianping.com/page/adunion/dynamic")) {
                url = buildDianpingUrl(url);
            } else {
                url = buildCityUrl(url, cityId);
            }
        }
        return url;
    }

    @Override
    public int getLinkType() {
        return entrance.link_type;
    }

    @Override
    public int getLinkSubType() {
        return entrance.link_sub_type;
    }


    @Override
    public long getId() {
        return entrance.entrance_id;
    }

    @Override
    public String getExtra() {
        //TODO 未提供
        return null;
    }

    @Override
    public String getSubTitle() {
        //TODO 未提供
        return null;
    }

    /**
     * Removes everything after the '&' of "&mojishopType", then appends an encoded "i=" payload. The
     * tail is re-read from the full url so the shop type survives the cut.
     */
    private String buildDianpingUrl(String url) {
        // Example: "…dynamic?a=1&mojishopType=30" is cut to "…dynamic?a=1&", then "i=" plus the
        // encoded block for type "30" is appended. A link without the marker keeps its full text,
        // and "i=" is appended straight to its end.
        StringBuffer urlRelpace;

        String originalUrl;
        if (url.contains("&mojishopType")) {
            int index = url.indexOf("&mojishopType");
            // index + 1 keeps the '&', so "i=" starts a new query parameter.
            originalUrl = url.substring(0, index + 1);
        } else {
            originalUrl = url;
        }
        urlRelpace = new StringBuffer().append(originalUrl).append("i=").append(encodeShopParams(extractShopType(url))).append("&utm_source=UTM_SOURCE_PLACEHOLDER").append("&sub_media=SUB_MEDIA_PLACEHOLDER")
                .append("&excludeDeeplink=false");
        return urlRelpace.toString().trim();
    }

    /**
     * "_imei_" is replaced only when the process preference allows it; otherwise it stays in the
     * link as literal text.
     */
    private String buildCityUrl(String url, String cityId) {
        UrlBuilder weatherUrl = new UrlBuilder(url);
        if (new ProcessPrefer().isHttpImeiEnabled()) {
            weatherUrl.replace("_imei_", DeviceTool.getImei());
        }
        weatherUrl.replace("{cityId}", String.valueOf(cityId));
        return weatherUrl.build();
    }


    /**
     * 获取点评商城需要的参数格式
     */
    private String encodeShopParams(String shopType) {
        // Builds a JSON object with app, device, shopType and ver entries, Base64-encodes its
        // bytes with DEFAULT flags (which add line breaks), then URL-encodes the result for use as
        // a query value.
        JSONObject shopObject = new JSONObject();
        try {
            JSONObject appObject = new JSONObject();
            appObject.put("appId", DeviceTool.getAndroidId());
            appObject.put("name", "天气Android");
            appObject.put("ver", String.valueOf(DeviceTool.getVersionCode()));
            shopObject.put("app", appObject);
            JSONObject deviceObject = new JSONObject();
            deviceObject.put("deviceId", DeviceTool.getImei());
            deviceObject.put("deviceType", 2);
            deviceObject.put("os", 1);
            MJLocation location = HistoryLocationHelper.getHistoryLocation(WeatherProvider.getContext(), MJLocationSource.AMAP_LOCATION);
            // A missing location or a zero coordinate yields null, which removes the key from the
            // JSONObject, so lat and lng are then left out.
            deviceObject.put("lat", location == null || location.getLatitude() == 0 ? null : location.getLatitude());
            deviceObject.put("lng", location == null || location.getLongitude() == 0 ? null : location.getLongitude());
            shopObject.put("device", deviceObject);
            shopObject.put("shopType", shopType);
            shopObject.put("ver", "1");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }


        return URLEncoder.encode(Base64.encodeToString(shopObject.toString().getBytes(), Base64.DEFAULT));
    }


    /**
     * Takes the text from "mojishopType" to the end, splits it on '=' and uses the second piece;
     * for example "mojishopType=30" gives "30". When the marker is missing, indexOf returns -1,
     * substring throws, and "70" is kept.
     */
    private String extractShopType(String dianUrl) {
        String shopType = "70";
        try {
            String[] typeParams = dianUrl.substring(dianUrl.indexOf("mojishopType"), dianUrl.length()).split("=");
            shopType = typeParams[1];
        } catch (Exception e) {
            // 解析失败时使用默认类型
        }
        return shopType;
    }
}

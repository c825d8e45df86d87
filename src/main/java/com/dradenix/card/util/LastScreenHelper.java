/*
 * Builds a short place label for the current location and makes tinted copies of drawables.
 * getLocalCityLabel first reads the weather for an AreaInfo marked as a location. It takes the
 * brief or full city name, plus a street name that differs from the city. When no city comes back,
 * it falls back to the city name of MJAreaManager's location area. joinAddressParts appends the
 * street depending on the language set in SettingCenter, and tintDrawable tints a mutated, wrapped
 * drawable.
 */
package com.dradenix.card.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

public class LastScreenHelper {

    /**
     * Returns an empty string whenever main is null or empty, whatever subordinate holds, so the
     * result is never null. Otherwise it returns main, with a space and subordinate added only
     * under the Chinese setting. For example, "A" and "B" give "A B" in Chinese and "A" in any
     * other language.
     */
    private static String joinAddressParts(String main, String subordinate) {
        // 只有中文环境下才拼接次要地址
        boolean isNotChinese = SettingCenter.getInstance().getLanguage() != ELanguage.CN;
        if (TextUtils.isEmpty(main) && TextUtils.isEmpty(subordinate)) {
            // 未取到地址信息全部为空
            main = "";
        } else if (TextUtils.isEmpty(main)) {
            // 没有主要地址时不显示
            main = "";
        } else if (!TextUtils.isEmpty(subordinate) && !isNotChinese) {
            // 两个都不为空且为中文时才拼接
            main = main + " " + subordinate;
        }
        return main;
    }

    public static String getLocalCityLabel() {
        String city = "";
        String street = "";
        {
            // A new AreaInfo with isLocation set is the lookup key. When the weather or its detail
            // is null, both names stay empty and the fallback below decides the city.
            AreaInfo locationArea = new AreaInfo();
            locationArea.isLocation = true;
            Weather weather = WeatherProvider.getInstance().getWeather(locationArea);
            if (weather != null && weather.mDetail != null) {
                // cityBriefName wins when present; otherwise mCityName is used as it is.
                city = TextUtils.isEmpty(weather.mDetail.cityBriefName) ? weather.mDetail.mCityName : weather.mDetail.cityBriefName;
                // 街道名与城市名不同时作为次要地址
                street = TextUtils.isEmpty(weather.mDetail.mStreetName) || city.equals(weather.mDetail.mStreetName) ? "" : weather.mDetail.mStreetName;
            }
        }

        // 取地址失败时
        if (TextUtils.isEmpty(city)) {
            // Only the city is replaced here; any street found above is kept and still joined to
            // this fallback city.
            AreaInfo locationArea = MJAreaManager.getLocationArea();
            // 正常定位的情况
            if (locationArea != null && !TextUtils.isEmpty(locationArea.cityName)) {
                city = locationArea.cityName;
            }
        }
        return joinAddressParts(city, street);
    }


    /**
     * With a constant state, newDrawable gives a separate instance, and mutate keeps later changes
     * from reaching shared state. When getConstantState returns null, the passed drawable itself
     * is wrapped and mutated instead.
     */
    private static @NonNull Drawable mutableCopyDrawable(@NonNull Drawable drawable) {
        Drawable.ConstantState value = drawable.getConstantState();
        Drawable wrapDrawable = DrawableCompat.wrap(value != null ? value.newDrawable() : drawable);
        return wrapDrawable.mutate();
    }

    /**
     * Callers must use the returned drawable, since the tint is set on the result of
     * mutableCopyDrawable.
     */
    public static Drawable tintDrawable(@NonNull Drawable drawable, int color) {
        drawable = mutableCopyDrawable(drawable);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}

/*
 * Implements the home-data source: it checks a home response, reads the last stored location, and
 * builds and sends the home request. requestHomeInfo turns an optional location into coordinates,
 * maps the tab to a code and picks a client index from the login state. It then chooses the
 * request constructor with or without coordinates and hands the callback to execute.
 */
package com.dradenix.sakura.main.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.http.sakura.SakuraHomeRequest;
import com.dradenix.http.sakura.entity.SakuraHomeInfo;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;

public class MainDataRepository implements MainDataSource {

    @Override
    public boolean isValidHomeInfo(SakuraHomeInfo homeInfo) {
        // A response is valid only when it exists, reports OK, has a non-null hot-spot list (which
        // may be empty) and has a non-empty static picture URL.
        return homeInfo != null && homeInfo.OK() && homeInfo.hot_spot_list != null && !TextUtils.isEmpty(homeInfo.sakura_static_pic_url);
    }

    @Override
    public MJLocation getHistoryLocation(Context context) {
        return HistoryLocationHelper.getHistoryLocation(context, MJLocationSource.AMAP_LOCATION);
    }

    @Override
    public void requestHomeInfo(@Nullable MJLocation mjLocation, SAKURA_TAB_TYPE tabType, MJBaseHttpCallback<SakuraHomeInfo> callback) {
        double lon = 0.0d;
        double lat = 0.0d;
        if (mjLocation != null) {
            lon = mjLocation.getLongitude();
            lat = mjLocation.getLatitude();
        }

        int cityId = MJAreaManager.getCurrentCityId();
        int tabCode = toTabCode(tabType);
        int clientIndex = resolveSourceMode();
        SakuraHomeRequest request;
        // Both values stay 0.0 when mjLocation is null, so a null location, or one exactly at (0,
        // 0), sends the city-only request.
        if (lat == 0.0d && lon == 0.0d) {
            request = new SakuraHomeRequest(cityId, tabCode, clientIndex);
        } else {
            request = new SakuraHomeRequest(lon, lat, cityId, tabCode, clientIndex);
        }
        request.execute(callback);
    }

    /**
     * JAPAN maps to 1, and CHINA falls to 0. A null tabType throws NullPointerException at the
     * switch.
     */
    private int toTabCode(SAKURA_TAB_TYPE tabType) {
        switch (tabType) {
            case JAPAN:
                return 1;
            case CHINA:
            default:
                return 0;
        }
    }

    /**
     * Returns 2 when the process preference reports no login, and 0 when it reports a login.
     */
    private int resolveSourceMode() {
        return !new ProcessPrefer().isLogin() ? 2 : 0;
    }
}

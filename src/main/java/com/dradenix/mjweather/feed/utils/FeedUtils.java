/*
 * Feed helpers that read the current location city from the area manager and convert raw feed
 * entities into ZakerFeed objects.
 */
package com.dradenix.mjweather.feed.utils;

import android.text.TextUtils;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.fdsapi.entity.ZakerBaseFeed;
import com.dradenix.mjweather.feed.data.ZakerFeed;
import com.dradenix.tool.AppDelegate;

import java.util.ArrayList;
import java.util.List;

public class FeedUtils {
    public static int getAreaId() {
        return MJAreaManager.getLocationCityId();
    }

    /**
     * @return 地区名
     */
    public static String getCityName() {
        // A null location area yields an empty string rather than null.
        AreaInfo areaInfo = MJAreaManager.getLocationArea();
        String name = "";
        if (areaInfo != null) {
            LocalCityDBHelper databaseInterface = new LocalCityDBHelper(AppDelegate.getAppContext());
            // Prefers the name the local city database builds with parents, passing 3. When that
            // name comes back empty, it falls back to the area's own cityName.
            name = databaseInterface.getCityNameWithParents(areaInfo, 3);
            if (TextUtils.isEmpty(name)) {
                name = areaInfo.cityName;
            }
        }
        return name;
    }

    public static ZakerFeed toZakerFeed(ZakerBaseFeed feed) {
        if (feed == null) {
            return null;
        }
        return new ZakerFeed().buidler(feed);
    }

    /**
     * Never returns null. A null input gives an empty list, and null entries are skipped, so the
     * result can be shorter than the input.
     */
    public static ArrayList<ZakerFeed> toZakerFeeds(List<ZakerBaseFeed> zakerBaseFeeds) {
        ArrayList<ZakerFeed> list = new ArrayList<>();
        if (zakerBaseFeeds == null)
            return list;
        for (ZakerBaseFeed feed : zakerBaseFeeds) {
            ZakerFeed tmp = toZakerFeed(feed);
            if (tmp != null) {
                list.add(tmp);
            }
        }
        return list;
    }
}

/*
 * Opens a city SQLite database read-only and walks a city's parent chain to fill a CityInfo. The
 * constructor prefers the dynamically loaded city database path, falls back to the app's
 * mojicity11.db, and leaves the handle null on any failure. getCityInfo starts from the current
 * area's city and then closes the database, so each helper answers one lookup.
 */
package com.dradenix.mjad.splash.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dynamic.DynamicLoadManager;
import com.dradenix.dynamic.DynamicLoadType;
import com.dradenix.mjad.splash.data.CityInfo;
import com.dradenix.tool.log.MJLogger;

import java.io.File;

public class SplashCityDbHelper {
    private SQLiteDatabase database = null;

    public SplashCityDbHelper(Context context) {
        super();
        try {
            if (context != null) {
                String localDBPath = DynamicLoadManager.getLocalPath(context, DynamicLoadType.CITY_DB);
                MJLogger.debug("SplashCityDbHelper", "SplashCityDbHelper localDBPath:" + localDBPath);
                // An empty path or the string UNKNOWN, in any case, means no dynamic copy, so the
                // app's own database path is used instead.
                if (TextUtils.isEmpty(localDBPath) || "UNKNOWN".equalsIgnoreCase(localDBPath)) {
                    localDBPath = context.getDatabasePath("mojicity11.db").getAbsolutePath();
                    MJLogger.debug("SplashCityDbHelper", "SplashCityDbHelper localDBPath2:" + localDBPath);
                }
                if (!TextUtils.isEmpty(localDBPath)) {
                    File file = new File(localDBPath);
                    // A missing file leaves the handle null, so later queries return early.
                    if (file.exists()) {
                        database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY);
                    } else {
                        MJLogger.debug("SplashCityDbHelper", "SplashCityDbHelper !file.exists()");
                    }
                }
            }
        } catch (Exception e) {
            database = null;
            MJLogger.e("SplashCityDbHelper", e);
        }
    }

    /**
     * Recursive walk: the first call matches the row by internal_id, later calls by city_id using
     * the parent id. A row with a positive parent_id adds its city id to cityIds and recurses on
     * the parent; a row without a parent ends the walk by setting parentCityId and countryId. For
     * example internal 7 maps to city 101 with parent 20, and city 20 has parent 0, giving cityIds
     * [101] and parentCityId 20. Errors are logged and the cursor is closed in finally.
     */
    private void queryCityChain(CityInfo cityInfo, int cityId, boolean needAddSelf) {
        if (database == null) return;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM " + "city" + " WHERE " + (needAddSelf ? "internal_id" : "city_id")
                    + " = " + cityId + ";", null);
            while (cursor.moveToNext()) {
                if (!cursor.isClosed()) {
                    MJLogger.debug("LocalCityDBHelper", "sea city names:" + cursor.getColumnNames()[0]);
                    int parenId = cursor.getInt(cursor.getColumnIndex("parent_id"));
                    if (parenId <= 0) {
                        // On the first call this stores the row's city_id rather than the internal
                        // id that was passed in.
                        cityInfo.parentCityId = needAddSelf ? cursor.getInt(cursor.getColumnIndex("city_id")) : cityId;
                        cityInfo.countryId = cursor.getInt(cursor.getColumnIndex("country"));
                    } else {
                        int republicCityId = needAddSelf ? cursor.getInt(cursor.getColumnIndex("city_id")) : cityId;
                        if (!cityInfo.cityIds.contains(republicCityId)) {
                            cityInfo.cityIds.add(republicCityId);
                            queryCityChain(cityInfo, parenId, false);
                        } else {
                            cityInfo.parentCityId = parenId;
                            cityInfo.countryId = cursor.getInt(cursor.getColumnIndex("country"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * 获取当前城市的信息
     */
    public CityInfo getCityInfo() {
        // Returns null when no database was opened or there is no current area.
        if (database == null) return null;
        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        if (areaInfo != null) {
            CityInfo cityInfo = new CityInfo();
            try {
                queryCityChain(cityInfo, areaInfo.cityId, true);
            } catch (Exception e) {
                MJLogger.e("LocalCityDBHelper", e);
            } finally {
                if (database != null) {
                    database.close();
                }
            }
            return cityInfo;
        }
        return null;
    }
}

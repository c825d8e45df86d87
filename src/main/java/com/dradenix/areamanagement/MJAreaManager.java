/*
 * Keeps the user's saved areas (cities, the location area and footstep areas) in a content
 * provider, and mirrors them in a static map keyed by AreaInfo.getCacheKey(). Reads use the map
 * only after queryAllAreas has loaded it once; before that they query the provider. Writes go
 * through the ContentResolver and touch the map only when it is loaded. A static initializer
 * registers a main-thread observer that applies changes written by other processes, then purges
 * invalid rows. The current area lives in ProcessPrefer and is resolved back to a full row on
 * read, and updates run on the RxJava io scheduler.
 */
package com.dradenix.areamanagement;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.areamanagement.provider.ProConfig;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.SettingNotificationPrefer;
import com.dradenix.preferences.SettingPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class MJAreaManager {
    /**
     * Becomes true only inside queryAllAreas after a full read succeeds. While false, writes skip
     * the map and reads go to the provider.
     */
    private static AtomicBoolean cacheLoaded = new AtomicBoolean(false);
    /**
     * Holds the same AreaInfo instances that getAllAreas hands out, so mutating a returned area
     * changes the cached one as well.
     */
    private static ConcurrentHashMap<Integer, AreaInfo> areaCache = new ConcurrentHashMap();
    /**
     * Compared with the third path segment of a change URI, so that this process's own writes are
     * not applied twice.
     */
    private static int processId = android.os.Process.myPid();
    private static boolean observerRegistered;

    /**
     * Receives callbacks on the main looper through the Handler passed in the static block.
     */
    private static class UpdateContentObserver extends ContentObserver {
        UpdateContentObserver(Handler handler) {
            super(handler);
        }

        // Changes made by this process are ignored; the third path segment carries the writer's pid.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            try {
                // URIs with fewer than three segments carry no writer pid and are ignored. A
                // non-numeric segment throws here and is logged by the catch below.
                if (uri.getPathSegments().size() <= 2 || Integer.parseInt(uri.getPathSegments().get(2)) == MJAreaManager.processId) {
                    return;
                }
                // A three-segment URI names one written row. It is re-read from the provider so
                // the map gets every column. Rows whose cityId is not positive are not cached.
                if (uri.getPathSegments().size() == 3) {
                    AreaInfo info = ProConfig.AreaColumn.getAreaInfoFromUri(uri);
                    if (info == null) {
                        return;
                    }
                    info = MJAreaManager.findAreaInDb(AppDelegate.getAppContext(), info);
                    if (info != null && info.cityId > 0) {
                        MJAreaManager.areaCache.put(info.getCacheKey(), info);
                        return;
                    }
                    return;
                }
                // 9988 in the fourth segment marks a removal; the cache key is the second segment
                if (String.valueOf(9988).equals(uri.getPathSegments().get(3))) {
                    // queryAllAreas then re-puts every remaining row. It does not clear the map,
                    // so only the removed key disappears.
                    MJAreaManager.areaCache.remove(Integer.valueOf(Integer.parseInt(uri.getPathSegments().get(1))));
                    MJAreaManager.queryAllAreas(AppDelegate.getAppContext());
                }
            } catch (Exception e) {
                // Any parse or provider failure in the callback is logged and dropped, and the map
                // stays as it was.
                MJLogger.e("MJAreaManager", e);
            }
        }
    }

    static {
        // Runs on first use of the class, so AppDelegate's context must already exist.
        // Registration covers descendant URIs, and the purge runs after the observer is in place.
        if (!observerRegistered) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            UpdateContentObserver mObserver = new UpdateContentObserver(mHandler);
            AppDelegate.getAppContext().getContentResolver().registerContentObserver(ProConfig.AreaColumn.getAreaUri(AppDelegate.getAppContext()), true, mObserver);
            deleteUselessCities();
            observerRegistered = true;
        }
    }

    public static boolean hasLocationArea() {
        return getLocationArea() != null;
    }

    /**
     * Location areas are probed in the provider directly, and other areas by city id (map first).
     * It returns true only when insertArea both writes the row and refreshes the map. A
     * non-location area with cityId <= 0 always looks absent, because getAreaByCityId returns null
     * for it.
     */
    private static boolean addAreaIfAbsent(Context context, AreaInfo areaInfo) {
        try {
            if (context == null || areaInfo == null) {
                return false;
            }
            AreaInfo area;
            if (areaInfo.isLocation) {
                area = findAreaInDb(context, areaInfo);
            } else {
                area = getAreaByCityId(areaInfo.cityId);
            }
            if (area == null) {
                return insertArea(context, areaInfo);
            }
            return false;
        } catch (Exception e) {
            MJLogger.error("MJAreaManager", " addArea : ", e);
            return false;
        }
    }

    /**
     * True only when the saved current area resolves to an existing row flagged as location.
     */
    public static boolean isCurrentLocation() {
        AreaInfo area = getCurrentArea();
        if (area == null || !area.isLocation) {
            return false;
        }
        return true;
    }

    /**
     * The insert is skipped when the area already exists, but the save still happens.
     * saveCurrentArea ignores non-location areas with cityId <= 0.
     */
    public static void addAreaAndSave(AreaInfo area) {
        addArea(area);
        saveCurrentArea(area);
    }

    /**
     * Calls changePushCity by reflection, which needs a no-arg constructor. A missing class or
     * method ends in the catch and is only logged.
     */
    public static void notifyPushCityChanged(AreaInfo currentArea) {
        try {
            Class clazz = Class.forName("com.dradenix.push.info.PushInfoSynchronous");
            Object pushInfoSync = clazz.newInstance();
            if (pushInfoSync != null) {
                Method method = clazz.getDeclaredMethod("changePushCity", AreaInfo.class);
                method.setAccessible(true);
                method.invoke(pushInfoSync, currentArea);
            }
        } catch (Exception e) {
            MJLogger.e("updateNotify", e);
        }
    }

    private static void resetPreferState(ProcessPrefer prefer) {
        // Called when no current area is stored, so restoreCurrentArea gets a chance to refill it
        // before getCurrentArea reads it a second time.
        prefer.restoreCurrentArea();
    }

    /**
     * Renames every area whose cityId is not -1 from the local city database. The name is set on
     * the cached instance at once, while the provider write happens later on the io thread. The
     * helper is closed on both exit paths.
     */
    public static void refreshCityNames(Context context) {
        int cityId;
        LocalCityDBHelper localCityDBHelper = new LocalCityDBHelper(context);
        List<AreaInfo> areas = getAllAreas();
        if (areas == null) {
            localCityDBHelper.close();
            return;
        }
        for (AreaInfo area : areas) {
            cityId = area.cityId;
            if (cityId != -1) {
                String cityName = localCityDBHelper.getCityName(area);
                if (!TextUtils.isEmpty(cityName)) {
                    area.cityName = cityName;
                    updateArea(area);
                }
            }
        }
        localCityDBHelper.close();
    }

    /**
     * Returns null when the bulk insert fails, and otherwise a list holding at most the newly
     * resolved current area. A current area is only set when none is valid yet. Example: curCityId
     * 0 sets nothing and returns an empty list, -99 saves a location-flagged area, and 305 saves
     * city 305.
     */
    private static List<AreaInfo> insertAreasAndResolveCurrent(Context context, int curCityId, List<AreaInfo> areas) {
        List<AreaInfo> result = null;
        // bulkInsertAreas returns 0 for an empty list, so only a negative count counts as failure.
        boolean isSuccess = bulkInsertAreas(context, areas) > -1;
        if (isSuccess) {
            result = new ArrayList();
            AreaInfo cur = getCurrentArea();
            // -99 is the legacy code of the location city
            if ((cur == null || cur.cityId <= 0) && (curCityId > 0 || curCityId == -99)) {
                AreaInfo area = new AreaInfo();
                area.isLocation = curCityId == -99;
                if (curCityId != -99) {
                    area.cityId = curCityId;
                }
                saveCurrentArea(area);
                AreaInfo newCur = getCurrentArea();
                if (newCur != null) {
                    result.add(newCur);
                }
            }
        }
        return result;
    }

    /**
     * One-time migration from the old "garveNiaInfo" preferences. It returns null once
     * migrated. The migrated flag is also set when nothing was found, but not when parsing throws,
     * so a failed run is retried.
     */
    public static List<AreaInfo> loadLegacyAreas(Context context) {
        List<AreaInfo> list = null;
        ProcessPrefer prefer = new ProcessPrefer();
        if (prefer.isAreaMigrated()) {
            return null;
        }
        SharedPreferences areaSharedPrefer = context.getSharedPreferences("garveNiaInfo", Context.MODE_PRIVATE);
        String citys = areaSharedPrefer.getString("citys", "");
        int i;
        String cityName;
        List<AreaInfo> areas;
        AreaInfo item;
        // With no "citys" JSON, the old layout is read from up to nine numbered keys, Item0 to
        // Item8.
        if (TextUtils.isEmpty(citys)) {
            try {
                areas = new ArrayList();
                for (i = 0; i < 9; i++) {
                    int cityCode = areaSharedPrefer.getInt("Item" + i + "CityCode", 0);
                    // Only positive codes or the -99 location code are kept, and entries without a
                    // name are skipped. city_index keeps the slot number, so gaps are possible.
                    if (cityCode > 0 || cityCode == -99) {
                        cityName = areaSharedPrefer.getString("Item" + i + "CityName", "");
                        if (!TextUtils.isEmpty(cityName)) {
                            item = new AreaInfo();
                            item.cityId = cityCode;
                            item.city_index = i;
                            item.isLocation = cityCode == -99;
                            item.cityName = cityName;
                            areas.add(item);
                        }
                    }
                }
                if (!areas.isEmpty()) {
                    // Passes 0, so this path never picks a current area and yields an empty list
                    // when the insert succeeds.
                    list = insertAreasAndResolveCurrent(context, 0, areas);
                }
                prefer.setAreaMigrated();
                return list;
            } catch (Exception e) {
                MJLogger.e("MJAreaManager", e);
                return list;
            }
        }
        // The JSON position whose code becomes the forced current city. Example: a value of 2 with
        // code 101 at position 2 passes 101. If that entry has code 0, forceCity stays -1 and no
        // current area is set.
        i = areaSharedPrefer.getInt("LastForceCityIndex", 0);
        int forceCity = -1;
        try {
            JSONArray cityArray = new JSONArray(citys);
            int cityNum = cityArray.length();
            areas = new ArrayList(cityNum);
            for (int loop = 0; loop < cityNum; loop++) {
                JSONObject oneCity = cityArray.getJSONObject(loop);
                int cityCode = oneCity.getInt("city_code");
                // Code-0 entries are skipped, but the loop position is still used as city_index
                // and for the forced-index match.
                if (cityCode != 0) {
                    item = new AreaInfo();
                    if (i == loop) {
                        forceCity = cityCode;
                    }
                    item.cityId = cityCode;
                    item.city_index = loop;
                    item.isLocation = cityCode == -99;
                    item.cityName = oneCity.getString("city_name");
                    areas.add(item);
                }
            }
            if (!areas.isEmpty()) {
                list = insertAreasAndResolveCurrent(context, forceCity, areas);
            }
            prefer.setAreaMigrated();
            return list;
        } catch (Exception e) {
            MJLogger.e("MJAreaManager", e);
            return list;
        }
    }

    /**
     * Result is discarded, so callers cannot tell an insert from a duplicate.
     */
    public static void addArea(AreaInfo areaInfo) {
        try {
            addAreaIfAbsent(AppDelegate.getAppContext(), areaInfo);
        } catch (Exception e) {
            MJLogger.error("MJAreaManager", "addArea : ", e);
        }
    }

    /**
     * Index scheme: the location area takes 0, a newly added non-footstep city takes 1, and the
     * other cities are pushed to 2 and up by reindexCities. A second location area is refused.
     * Footstep areas keep their own city_index and cause no reindex.
     */
    private static boolean insertArea(Context context, AreaInfo areaInfo) {
        if (context == null || areaInfo == null) {
            return false;
        }
        boolean useIndex = true;
        if (hasLocationArea()) {
            if (areaInfo.isLocation) {
                return false;
            }
            if (!areaInfo.isFootStep) {
                reindexCities();
                areaInfo.city_index = 1;
            }
        } else if (!areaInfo.isFootStep) {
            reindexCities();
            if (areaInfo.isLocation) {
                areaInfo.city_index = 0;
            } else {
                areaInfo.city_index = 1;
            }
        }
        ContentValues values = toContentValues(areaInfo);
        Uri rs = context.getContentResolver().insert(ProConfig.AreaColumn.getProcessAreaUri(context), values);
        // True is returned only when the map is already loaded and the insert URI has more than
        // one segment. Before the first full query, the method reports false even when the row was
        // written.
        if (!cacheLoaded.get() || rs == null || rs.getPathSegments().size() <= 1) {
            useIndex = false;
        }
        if (useIndex) {
            // queryAllAreas already re-puts every row into the map, so the loop only repeats that
            // with the same objects.
            List<AreaInfo> tempAreas = queryAllAreas(context);
            for (AreaInfo area : tempAreas) {
                areaCache.put(area.getCacheKey(), area);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for null or empty input and otherwise the provider's count. The map is refreshed
     * only when it is already loaded.
     */
    private static int bulkInsertAreas(Context context, List<AreaInfo> lstAreaInfo) {
        int rs = 0;
        if (context == null || lstAreaInfo == null || lstAreaInfo.isEmpty()) {
            return 0;
        }
        int i = 0;
        int size = lstAreaInfo.size();
        ContentValues[] values = new ContentValues[size];
        for (i = 0; i < size; i++) {
            values[i] = toContentValues(lstAreaInfo.get(i));
        }
        rs = context.getContentResolver().bulkInsert(ProConfig.AreaColumn.getProcessAreaUri(context), values);
        if (rs > 0 && cacheLoaded.get()) {
            queryAllAreas(context);
        }
        return rs;
    }

    /**
     * The only place that sets cacheLoaded. Rows are added to the map but the map is never
     * cleared, so entries removed elsewhere stay until removed by key. It returns null on a null
     * cursor or an error, and an empty list when there are no rows.
     */
    private static List<AreaInfo> queryAllAreas(Context context) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProConfig.AreaColumn.getProcessAreaUri(context), ProConfig.AreaColumn.projection, null, null, null);
            List<AreaInfo> lstAreaInfo = new ArrayList();
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                AreaInfo area = readAreaFromCursor(cursor);
                lstAreaInfo.add(area);
                areaCache.put(area.getCacheKey(), area);
            }
            cacheLoaded.set(true);
            return lstAreaInfo;
        } catch (Exception e) {
            MJLogger.debug("MJAreaManager", "getNonLocArea: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static int getAreaCount() {
        // An empty map counts as unloaded, so with no areas every call queries the provider again.
        if (!cacheLoaded.get() || areaCache.isEmpty()) {
            List<AreaInfo> areas = getAllAreas();
            return areas == null ? 0 : areas.size();
        }
        return areaCache.size();
    }

    /**
     * The preference holds only a key (isLocation, cityId). The full row is resolved through
     * getLocationArea or getAreaByCityId, so a stored area with no matching row yields null.
     */
    public static AreaInfo getCurrentArea() {
        ProcessPrefer prefer = new ProcessPrefer();
        AreaInfo tempInfo = prefer.getCurrentArea();
        if (tempInfo == null) {
            resetPreferState(prefer);
            tempInfo = prefer.getCurrentArea();
            if (tempInfo == null) {
                return null;
            }
        }
        if (tempInfo.isLocation) {
            return getLocationArea();
        }
        return getAreaByCityId(tempInfo.cityId);
    }

    /**
     * Tries three sources in turn: the map under the location key, the provider by location URI,
     * and a scan of all areas.
     */
    public static AreaInfo getLocationArea() {
        List<AreaInfo> tempAreas = null;
        AreaInfo tempLocArea = new AreaInfo();
        tempLocArea.isLocation = true;
        if (cacheLoaded.get() && !areaCache.isEmpty()) {
            // On a miss this makes tempLocArea null, so the findAreaInDb call below returns null
            // at once and the list scan decides.
            tempLocArea = areaCache.get(tempLocArea.getCacheKey());
            if (tempLocArea != null && tempLocArea.isLocation) {
                return tempLocArea;
            }
        }
        tempLocArea = findAreaInDb(AppDelegate.getAppContext(), tempLocArea);
        if (tempLocArea != null && tempLocArea.isLocation) {
            return tempLocArea;
        }
        tempAreas = getAllAreas();
        if (tempAreas == null || tempAreas.isEmpty()) {
            return null;
        }
        for (AreaInfo a : tempAreas) {
            if (a.isLocation) {
                return a;
            }
        }
        return null;
    }

    /**
     * -1 means there is no location area.
     */
    public static int getLocationCityId() {
        AreaInfo area = getLocationArea();
        if (area == null || !area.isLocation) {
            return -1;
        }
        return area.cityId;
    }

    /**
     * The location city takes precedence. Example: with location city 101 and saved current city
     * 202 the result is 101. Otherwise it is the current area's id, or -1 when neither exists.
     */
    public static int getCurrentCityId() {
        int currentCityId = getLocationCityId();
        if (currentCityId == -1) {
            AreaInfo currentAreaInfo = getCurrentArea();
            if (currentAreaInfo != null) {
                return currentAreaInfo.cityId;
            }
        }
        return currentCityId;
    }

    /**
     * The push city is never deleted. The selection narrows the URI's row to footstep rows with
     * this city id. It returns true only when a row was deleted and the map is loaded, so a
     * deletion made before loading still returns false.
     */
    public static boolean deleteFootstepArea(Context context, AreaInfo areaInfo) {
        if (context != null && areaInfo != null) {
            try {
                if (SettingNotificationPrefer.getInstance().getPushCity().equals(areaInfo)) {
                    return false;
                }
                Uri cityUri = ProConfig.AreaColumn.buildAreaUri(context, areaInfo);
                int count = context.getContentResolver().delete(cityUri, "is_footstep = ? and city_id = ? ", new String[]{"1", String.valueOf(areaInfo.cityId)});
                if (count > 0 && cacheLoaded.get()) {
                    areaCache.remove(Integer.valueOf(areaInfo.getCacheKey()));
                    return true;
                }
            } catch (Exception e) {
                MJLogger.error("MJAreaManager", " deleteArea : ", e);
            }
        }
        return false;
    }

    public static int deleteArea(AreaInfo areaInfo) {
        return deleteAreaRow(AppDelegate.getAppContext(), areaInfo);
    }

    /**
     * The empty selection leaves the URI built from the area to pick the row.
     */
    private static int deleteAreaRow(Context context, AreaInfo areaInfo) {
        if (context == null || areaInfo == null) {
            return 0;
        }
        try {
            int rows = context.getContentResolver().delete(ProConfig.AreaColumn.buildAreaUri(context, areaInfo), "", null);
            if (rows <= 0 || !cacheLoaded.get()) {
                return rows;
            }
            areaCache.remove(Integer.valueOf(areaInfo.getCacheKey()));
            return rows;
        } catch (Exception e) {
            MJLogger.error("MJAreaManager", " deleteArea : ", e);
            return 0;
        }
    }

    /**
     * Finds the oldest footstep area other than the push city. If that is not the given area, it
     * deletes it and returns its id. If it is the given area, only the timestamp is refreshed via
     * replaceArea and 0 is returned. With no footstep rows the id is -1, the lookup gives null,
     * deleteArea returns 0, and so does this method.
     */
    public static int removeFootstepArea(AreaInfo areaInfo) {
        List<AreaInfo> areas = getAllAreas();
        if (areas == null || areas.isEmpty()) {
            return 0;
        }
        int firstFootstepId = getFirstOtherFootstepCityId(AppDelegate.getAppContext());
        AreaInfo firstFootstepArea = getAreaByCityId(firstFootstepId);
        if (areaInfo.cityId != firstFootstepId) {
            if (deleteArea(firstFootstepArea) > 0) {
                return firstFootstepId;
            }
            return 0;
        }
        replaceArea(areaInfo, areaInfo.cityId);
        return 0;
    }

    private static void deleteUselessCities() {
        try {
            // Removes non-location rows whose city_id is 0 or negative, sparing -99, and reports
            // an event when any were removed.
            int rows = AppDelegate.getAppContext().getContentResolver().delete(ProConfig.AreaColumn.getProcessAreaUri(AppDelegate.getAppContext()), "city_id<=? AND city_id<>? AND is_location=?", new String[]{"0", "-99", "0"});
            MJLogger.info("MJAreaManager", "deleteUselessCity affectedRows:" + rows);
            if (rows > 0) {
                EventManager.getInstance().onEvent(EVENT_TAG.CITY_DB_USELESS, "1");
            }
        } catch (Exception e) {
            MJLogger.error("MJAreaManager", " deleteUselessCity ", e);
        }
    }

    /**
     * Sorted by timestamp ascending, so the first row is the oldest footstep. It returns -1 when
     * none exists or the query fails.
     */
    private static int getFirstOtherFootstepCityId(Context context) {
        if (context == null) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProConfig.AreaColumn.getProcessAreaUri(context), new String[]{"city_id"}, "is_footstep = ? and city_id <> ? ", new String[]{"1", String.valueOf(SettingNotificationPrefer.getInstance().getPushCity().cityId)}, " timestamp asc");
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }
            return cursor.getInt(cursor.getColumnIndexOrThrow("city_id"));
        } catch (Exception e) {
            MJLogger.debug("MJAreaManager", "getNonLocArea: " + e.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null, not an empty list, when there are no areas at all, and an empty list when
     * areas exist but none is a footstep.
     */
    public static synchronized List<AreaInfo> getFootstepAreas() {
        List<AreaInfo> footstepAreas = new ArrayList();
        List<AreaInfo> areas = getAllAreas();
        if (areas == null || areas.isEmpty()) {
            return null;
        }
        for (AreaInfo area : areas) {
            if (area.isFootStep) {
                footstepAreas.add(area);
            }
        }
        return footstepAreas;
    }

    /**
     * The URI built from the probe selects the row, and only the first row is read. The map is
     * updated only when it is loaded and the row equals the probe by AreaInfo.equals.
     */
    private static AreaInfo findAreaInDb(Context context, AreaInfo areaInfo) {
        if (areaInfo == null) {
            return null;
        }
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProConfig.AreaColumn.buildAreaUri(context, areaInfo), ProConfig.AreaColumn.projection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            AreaInfo area = readAreaFromCursor(cursor);
            if (cacheLoaded.get() && area != null && area.equals(areaInfo)) {
                areaCache.put(area.getCacheKey(), area);
            }
            return area;
        } catch (Exception e) {
            MJLogger.debug("MJAreaManager", "getNonLocArea: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Non-positive ids are rejected. The map entry is checked against cityId before use, and a
     * miss falls back to the provider.
     */
    public static AreaInfo getAreaByCityId(int cityId) {
        if (cityId <= 0) {
            return null;
        }
        AreaInfo tempArea;
        if (cacheLoaded.get()) {
            tempArea = areaCache.get(AreaInfo.getCacheKey(cityId, false));
            if (tempArea != null && tempArea.cityId == cityId) {
                return tempArea;
            }
        }
        tempArea = new AreaInfo();
        tempArea.isLocation = false;
        tempArea.cityId = cityId;
        return findAreaInDb(AppDelegate.getAppContext(), tempArea);
    }

    /**
     * Returns a new list in AreaInfo's natural order, but the elements are the cached objects
     * themselves.
     */
    public static List<AreaInfo> getAllAreas() {
        if (!cacheLoaded.get() || areaCache.isEmpty()) {
            return queryAllAreas(AppDelegate.getAppContext());
        }
        List<AreaInfo> tempAreas = new ArrayList();
        tempAreas.addAll(areaCache.values());
        Collections.sort(tempAreas);
        return tempAreas;
    }

    /**
     * Columns are looked up by name, and a missing column throws IllegalArgumentException, which
     * the callers' catch blocks absorb.
     */
    private static AreaInfo readAreaFromCursor(Cursor cursor) {
        AreaInfo area = new AreaInfo();
        area.cityId = cursor.getInt(cursor.getColumnIndexOrThrow("city_id"));
        area.cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name"));
        area.streetName = cursor.getString(cursor.getColumnIndexOrThrow("street_name"));
        area.city_index = cursor.getInt(cursor.getColumnIndexOrThrow("city_index"));
        area.isLocation = cursor.getInt(cursor.getColumnIndexOrThrow("is_location")) != 0;
        area.timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
        area.isFootStep = cursor.getInt(cursor.getColumnIndexOrThrow("is_footstep")) != 0;
        return area;
    }

    /**
     * Booleans are written as 1/0, matching the != 0 checks in readAreaFromCursor.
     */
    private static ContentValues toContentValues(AreaInfo areaInfo) {
        ContentValues values = new ContentValues();
        values.put("city_id", Integer.valueOf(areaInfo.cityId));
        values.put("city_name", areaInfo.cityName);
        values.put("is_location", Integer.valueOf(areaInfo.isLocation ? 1 : 0));
        values.put("street_name", areaInfo.streetName);
        values.put("timestamp", areaInfo.timestamp);
        values.put("city_index", Integer.valueOf(areaInfo.city_index));
        values.put("is_footstep", Integer.valueOf(areaInfo.isFootStep ? 1 : 0));
        return values;
    }

    /**
     * When oldCityId exists, only the timestamp is copied onto the stored row and the rest of
     * areaInfo is ignored. Otherwise areaInfo is inserted, with insertArea's index rules.
     */
    public static boolean replaceArea(AreaInfo areaInfo, int oldCityId) {
        if (areaInfo == null) {
            return false;
        }
        try {
            AreaInfo tempAreaInfo = getAreaByCityId(oldCityId);
            if (tempAreaInfo != null) {
                tempAreaInfo.timestamp = areaInfo.timestamp;
                updateArea(tempAreaInfo);
                return true;
            }
            return insertArea(AppDelegate.getAppContext(), areaInfo);
        } catch (Exception e) {
            MJLogger.error("MJAreaManager", " addArea : ", e);
            return false;
        }
    }

    public static void updateArea(AreaInfo areaInfo) {
        updateAreaAsync(areaInfo, false);
    }

    /**
     * Returns at once, and the provider work runs on an io thread. With isIndexNotChange false,
     * the stored city_index overwrites the caller's; with true, the caller's index is written, as
     * reindexCities needs. The caller's object is mutated, and nothing is written if the row is
     * gone.
     */
    public static void updateAreaAsync(final AreaInfo areaInfo, final boolean isIndexNotChange) {
        if (areaInfo == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    AreaInfo area = MJAreaManager.findAreaInDb(AppDelegate.getAppContext(), areaInfo);
                    if (area != null) {
                        if (!isIndexNotChange) {
                            areaInfo.city_index = area.city_index;
                        }
                        int row = MJAreaManager.updateAreaRow(AppDelegate.getAppContext(), areaInfo);
                        MJLogger.debug("MJAreaManager", "updateAreaInfo update OK updatedRowNum = " + row);
                        return;
                    }
                    MJLogger.warn("MJAreaManager", "updateAreaInfo area:" + areaInfo.cityId + ", null in provider");
                } catch (Exception e) {
                    MJLogger.error("MJAreaManager", " updateAreaInfo ", e);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Writes every column of the area to the row chosen by its URI. The same object goes into the
     * map only when rows changed and the map is loaded.
     */
    private static int updateAreaRow(Context context, AreaInfo areaInfo) {
        if (context == null || areaInfo == null) {
            return 0;
        }
        ContentValues values = toContentValues(areaInfo);
        int rows = context.getContentResolver().update(ProConfig.AreaColumn.buildAreaUri(context, areaInfo), values, null, null);
        if (rows > 0 && cacheLoaded.get()) {
            areaCache.put(areaInfo.getCacheKey(), areaInfo);
        }
        return rows;
    }

    /**
     * Renumbers non-location areas from 2 in sorted order, leaving 0 and 1 for insertArea.
     * Example: three cities become 2, 3 and 4. The writes are queued asynchronously, while the
     * index is set on the cached objects at once.
     */
    private static void reindexCities() {
        List<AreaInfo> lstArea = getAllAreas();
        int index = 2;
        if (lstArea != null && !lstArea.isEmpty()) {
            for (int i = 0; i < lstArea.size(); i++) {
                AreaInfo current = lstArea.get(i);
                if (!current.isLocation) {
                    current.city_index = index;
                    updateAreaAsync(current, true);
                    index++;
                }
            }
        }
    }

    /**
     * The stored mark is replaced with the current time before counting, so a second call counts
     * only footsteps newer than the first call. Timestamps are parsed as longs, and a non-numeric
     * timestamp throws NumberFormatException.
     */
    public static int countNewFootstepAreas() {
        long lastTimeStamp;
        List<AreaInfo> lstAreas = getAllAreas();
        if (lstAreas == null || lstAreas.isEmpty()) {
            return 0;
        }
        int count = 0;
        lastTimeStamp = SettingPrefer.getInstance().getRecordTimestamp();
        SettingPrefer.getInstance().setRecordTimestamp(System.currentTimeMillis());
        for (AreaInfo area : lstAreas) {
            if (area.isFootStep && Long.parseLong(area.timestamp) > lastTimeStamp) {
                count++;
            }
        }
        return count;
    }

    /**
     * Null areas and non-location areas with cityId <= 0 are ignored, leaving the stored current
     * area unchanged.
     */
    public static void saveCurrentArea(AreaInfo currentArea) {
        if (currentArea != null && (currentArea.isLocation || currentArea.cityId > 0)) {
            new ProcessPrefer().setCurrentArea(currentArea);
        }
    }
}

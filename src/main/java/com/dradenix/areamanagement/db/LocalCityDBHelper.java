/*
 * Gives read-only access to a bundled SQLite city table: province lists, multilingual name search,
 * hot cities, names resolved by id, and a tree of places for a picker. The constructor first
 * copies the database from raw resources into the app's database directory if it is missing. It
 * then opens read-only either a dynamically downloaded copy, when one is ready, or that local
 * copy. Every query goes through the one shared database handle, and localized columns are chosen
 * by appending the lowercased current language name to name_ or parent_name_. Callers should call
 * close when they no longer need the helper.
 */
package com.dradenix.areamanagement.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.areamanagement.R;
import com.dradenix.areamanagement.entity.CityItemRecord;
import com.dradenix.areamanagement.entity.ProvinceCityInfo;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dynamic.DynamicLoadManager;
import com.dradenix.dynamic.DynamicLoadType;
import com.dradenix.http.ugc.bean.CitySearchResultData;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 本地搜索辅助类
 */
public class LocalCityDBHelper {
    /**
     * Stays null when opening fails. Methods either check for null or run rawQuery inside a try
     * whose catch turns the resulting exception into an empty result.
     */
    private SQLiteDatabase database = null;
    private Context context;

    public LocalCityDBHelper(Context context) {
        this.context = context;
        // The copy must run before the path is chosen, because the local file is the fallback
        // whenever no usable downloaded path exists.
        copyBundledDatabase();
        String bundledDatabasePath = null;
        try {
            // If the download is not ready, a download is started for later use, and this instance
            // falls back to the local copy because bundledDatabasePath stays null.
            if (DynamicLoadManager.isReady(DynamicLoadType.CITY_DB)) {
                bundledDatabasePath = DynamicLoadManager.getLocalPath(this.context, DynamicLoadType.CITY_DB);
                if (TextUtils.isEmpty(bundledDatabasePath) || "UNKNOWN".equalsIgnoreCase(bundledDatabasePath)) {
                    bundledDatabasePath = null;
                }
            } else {
                DynamicLoadManager.startDownload(this.context, DynamicLoadType.CITY_DB);
            }
            String mDBPath = (TextUtils.isEmpty(bundledDatabasePath) || "UNKNOWN".equalsIgnoreCase(bundledDatabasePath)) ?
                    context.getDatabasePath("mojicity11.db").getAbsolutePath() : bundledDatabasePath;
            // Any failure here, such as a missing or corrupt file, is caught below and leaves
            // database null, so lookups return empty results instead of throwing.
            database = SQLiteDatabase.openDatabase(mDBPath,
                    null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            database = null;
        }
    }

    /**
     * Closing does not clear the field. Afterwards, the picker methods see isOpen() as false and
     * return empty lists, and other queries fail inside their try blocks.
     */
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * The pattern matches any single character in the common CJK ideograph range, so one such
     * character anywhere in the text selects the Chinese search branch. An empty or null text
     * returns false.
     */
    public boolean containsChinese(String text) {
        if (TextUtils.isEmpty(text))
            return false;
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        return pattern.matcher(text).find();
    }

    @SuppressLint("Range")
    private ArrayList<ProvinceCityInfo.City> queryCities(ProvinceCityInfo provinceCityInfo) {
        ArrayList<ProvinceCityInfo.City> places = new ArrayList<ProvinceCityInfo.City>();
        String sql = "select name_cn" + " , " + "internal_id" + " from city where parent_name_cn = '"
                + provinceCityInfo.provinceName + "';";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
            return places;
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String cityName = cursor.getString(cursor
                        .getColumnIndex("name_cn"));
                String internalId = cursor.getString(cursor
                        .getColumnIndex("internal_id"));

                // Rows with an empty name are skipped, so the list can be shorter than the row
                // count.
                if (TextUtils.isEmpty(cityName)) {
                    continue;
                }

                // Strips a repeated province prefix only when something remains after it. For
                // example, a province "AB" with a city "ABC" gives "C", while a city named exactly
                // "AB" keeps its name.
                if (cityName.startsWith(provinceCityInfo.provinceName) && cityName.length() > provinceCityInfo.provinceName.length()) {
                    cityName = cityName.substring(provinceCityInfo.provinceName.length());
                }

                ProvinceCityInfo.City city = new ProvinceCityInfo.City();
                city.name = cityName;
                city.internalId = internalId;

                places.add(city);
            }
            cursor.close();
        }

        return places;
    }

    @SuppressLint("Range")
    public List<ProvinceCityInfo> getProvinces() {
        List<ProvinceCityInfo> provinces = new ArrayList<ProvinceCityInfo>();
        String sql = "select city_id,name_cn from city where parent_id = -1 ;";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
            return provinces;
        }

        if (cursor != null) {

            while (cursor.moveToNext()) {
                ProvinceCityInfo info = new ProvinceCityInfo();
                int provinceId = cursor.getInt(cursor.getColumnIndex("city_id"));
                String provinceName = cursor.getString(cursor
                        .getColumnIndex("name_cn"));

                info.provinceId = provinceId;
                info.provinceName = provinceName;

                provinces.add(info);
            }
            cursor.close();
        }
        for (ProvinceCityInfo info : provinces) {
            info.cities = queryCities(info);
        }

        return provinces;
    }

    @SuppressLint("Range")
    @NonNull
    private CitySearchResultData toSearchResult(Cursor cursor, String nowLanguageName) {
        CitySearchResultData city = new CitySearchResultData();
        city.counname = context.getResources().getString(R.string.china);
        //得到name和parent_name
        nowLanguageName = nowLanguageName.toLowerCase(Locale.US);
        String name = cursor.getString(cursor.getColumnIndex("name_" + nowLanguageName));
        String parentname = cursor.getString(cursor.getColumnIndex("parent_name_" + nowLanguageName));

        city.name = name;
        city.pname = parentname;
        city.newId = cursor.getInt(cursor.getColumnIndex("city_id"));
        city.id = cursor.getInt(cursor.getColumnIndex("internal_id"));
        return city;
    }

    @SuppressLint("Range")
    private CityItemRecord toCityItemRecord(Cursor cursor, String nowLanguageName) {
        CityItemRecord record = new CityItemRecord();
        record.newCityID = cursor.getInt(cursor.getColumnIndex("city_id"));
        record.cityID = cursor.getInt(cursor.getColumnIndex("internal_id"));
        //根据语言得到城市名称
        String name = cursor.getString(cursor.getColumnIndex("name_" + nowLanguageName.toLowerCase(Locale.US)));
        record.cityName = name;
        return record;
    }

    /**
     * 从 hot_city_语言 表中取得热门城市
     */
    @SuppressLint("Range")
    public List<CityItemRecord> getHotCities() {
        // Returns an empty list when no database is open, without logging.
        List<CityItemRecord> result = new ArrayList<CityItemRecord>();
        if (database == null) {
            return result;
        }
        String nowLanguageName = SettingCenter.getInstance().getLanguage().name();
        // 获取热门城市名字
        String hotcitySql = "SELECT * FROM city LEFT JOIN hot_city_" + nowLanguageName.toLowerCase() + " ON hot_city_" +
                nowLanguageName.toLowerCase() + ".city_id = city.internal_id WHERE hot_city_" +
                nowLanguageName.toLowerCase() + ".country='cn' ORDER by hot_city_" + nowLanguageName.toLowerCase() + ".id";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(hotcitySql, null);
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
            return result;
        }
        if (cursor != null) {
            CityItemRecord record;
            while (cursor.moveToNext()) {
                record = toCityItemRecord(cursor, nowLanguageName);
                // The province name here always comes from the Chinese column, whatever the
                // current language.
                record.provinceName = cursor.getString(cursor.getColumnIndex("parent_name_cn"));
                result.add(record);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @NonNull
    private String buildSearchSql(String key) {
        if (key != null) {
            // 转义单引号，避免破坏拼接的SQL
            key = key.replace("'", "''");
        }
        String sql;
        if (containsChinese(key)) {//输入的是中文
            sql = "SELECT * FROM city WHERE name_cn LIKE '%" + key + "%' OR name_hk LIKE '" + key + "%' OR name_tw LIKE '" + key + "%' " +
                    "OR zhuyin LIKE '" + key + "%' OR zy LIKE '" + key + "%' OR duoyinzi LIKE '%" + key + "%' OR parent_name_cn LIKE '%" + key + "%'";
        } else {
            sql = "SELECT * FROM city WHERE pinyin LIKE '" + key + "%' OR pym LIKE '" + key + "%' OR zhuyin LIKE '" + key + "%' " +
                    "OR zy LIKE '" + key + "%' OR name_en LIKE '" + key + "%' OR duoyinzi LIKE '%" + key + "%' OR parent_name_cn LIKE '%" + key + "%'";
        }
        MJLogger.d("LocalCityDBHelper", "sql=" + sql);
        return sql;
    }

    @NonNull
    private String joinIds(List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i != ids.size() - 1) {
                sb.append(ids.get(i)).append(",");
            } else {
                sb.append(ids.get(i));
            }
        }
        return sb.toString();
    }

    @SuppressLint("Range")
    public List<CitySearchResultData> searchCities(String key) {
        List<CitySearchResultData> citysearcheslist = new ArrayList<CitySearchResultData>();
        // A key that starts with a space, or a missing database, gives an empty list without
        // querying.
        if ((key != null && key.startsWith(" ")) || database == null) {
            return citysearcheslist;
        }

        //判断用户输入的是中文还是英文
        String sql = buildSearchSql(key);

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
            return citysearcheslist;
        }
        List<Integer> ids = new ArrayList<>();
        List<Integer> pids = new ArrayList<>();

        //得到当前语言模式
        String nowLanguageName = SettingCenter.getInstance().getLanguage().name();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int isNode = cursor.getInt(cursor.getColumnIndex("is_node"));
                // Only is_node rows are results. A matching non-node row adds its city_id, so that
                // its node children can be fetched in the second pass.
                if (isNode == 1) {
                    ids.add(cursor.getInt(cursor.getColumnIndex("internal_id")));
                    citysearcheslist.add(toSearchResult(cursor, nowLanguageName));
                } else {
                    pids.add(cursor.getInt(cursor.getColumnIndex("city_id")));
                }
            }
            cursor.close();
        }

        // Example trace: the key matches node internal_id 10 and non-node city_id 5. The second
        // query returns the children of 5, which are internal_id 10 (skipped as already present)
        // and 11 (added).
        if (pids.size() > 0) {
            String sql2 = "SELECT * FROM city WHERE is_node=1 AND parent_id IN (" + joinIds(pids) + ")";
            MJLogger.d("LocalCityDBHelper", "sql2=" + sql2);
            try {
                cursor = database.rawQuery(sql2, null);
            } catch (Exception e) {
                MJLogger.e("LocalCityDBHelper", e);
                // If the second query fails, the first-pass results are still returned.
                return citysearcheslist;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (!ids.contains(cursor.getInt(cursor.getColumnIndex("internal_id")))) {
                        citysearcheslist.add(toSearchResult(cursor, nowLanguageName));
                    }
                }
                cursor.close();
            }
        }
        return citysearcheslist;
    }

    @SuppressLint("Range")
    public List<CityItemRecord> searchCityItems(String key) {
        List<CityItemRecord> citysearcheslist = new ArrayList<CityItemRecord>();
        if ((key != null && key.startsWith(" ")) || database == null) {
            return citysearcheslist;
        }

        //得到当前语言模式
        String nowLanguageName = SettingCenter.getInstance().getLanguage().name();

        //判断用户输入的是中文还是英文
        String sql = buildSearchSql(key);

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
            return citysearcheslist;
        }
        List<Integer> ids = new ArrayList<>();
        List<Integer> pids = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int isNode = cursor.getInt(cursor.getColumnIndex("is_node"));
                if (isNode == 1) {
                    ids.add(cursor.getInt(cursor.getColumnIndex("internal_id")));
                    CityItemRecord record = toCityItemRecord(cursor, nowLanguageName);
                    record.provinceName = cursor.getString(cursor.getColumnIndex("parent_name_" + nowLanguageName.toLowerCase(Locale.US)));
                    citysearcheslist.add(record);
                } else {
                    pids.add(cursor.getInt(cursor.getColumnIndex("city_id")));
                }
            }
            cursor.close();
        }

        if (pids.size() > 0) {
            String sql2 = "SELECT * FROM city WHERE is_node=1 AND parent_id IN (" + joinIds(pids) + ")";
            MJLogger.d("LocalCityDBHelper", "sql2=" + sql2);
            try {
                cursor = database.rawQuery(sql2, null);
            } catch (Exception e) {
                MJLogger.e("LocalCityDBHelper", e);
                return citysearcheslist;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (!ids.contains(cursor.getInt(cursor.getColumnIndex("internal_id")))) {
                        CityItemRecord record = toCityItemRecord(cursor, nowLanguageName);
                        record.provinceName = cursor.getString(cursor.getColumnIndex("parent_name_" + nowLanguageName.toLowerCase(Locale.US)));
                        citysearcheslist.add(record);
                    }
                }
                cursor.close();
            }
        }
        return citysearcheslist;
    }

    @SuppressLint("Range")
    public String getInternalIdByName(String cityName) {
        String internalId = "";
        // 转义单引号，避免破坏拼接的SQL
        String safeName = cityName != null ? cityName.replace("'", "''") : null;
        String sql = "select internal_id from city where name_cn = '" + safeName
                + "';";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
            return internalId;
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                internalId = cursor.getString(cursor.getColumnIndex("internal_id"));
            }
            cursor.close();
        }
        return internalId;
    }

    //根据语言得到城市名称
    @SuppressLint("Range")
    public String getCityNameWithParents(AreaInfo areaInfo, int parentsNumber) {
        // Builds the localized city name prefixed by up to parentsNumber ancestor names. It
        // returns "" for a null area, for an unlocated current position, or on any error.
        if (areaInfo == null) {
            return "";
        }
        if (areaInfo.isLocation && areaInfo.cityId <= 0) {//是当前位置 但还未定位到(cityId<=0)
            return "";
        }
        try {
            //得到当前语言模式
            String nowLanguageName = SettingCenter.getInstance().getLanguage().name();
            // The id is numeric, so it is concatenated without quotes. If no row matches, the name
            // stays "" and the parent id stays -1, which ends the walk at once.
            String sql = "SELECT * FROM city WHERE internal_id = " + areaInfo.cityId;
            Cursor cursor = database.rawQuery(sql, null);
            String cityName = "";
            int cityParentId = -1;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cityName = cursor.getString(cursor.getColumnIndex("name_" + nowLanguageName.toLowerCase(Locale.US)));
                    cityParentId = cursor.getInt(cursor.getColumnIndex("parent_id"));
                }
                cursor.close();
            }
            int index = 0;
            // Example: with parentsNumber 2, city "B" under province "A", and A's parent_id -1,
            // the first pass gives "AB". The second pass then stops because the parent id is -1.
            while (index < parentsNumber) {
                if (cityParentId != -1) {
                    String tempSql = "SELECT * FROM city WHERE city_id = " + cityParentId;
                    Cursor tempCursor = database.rawQuery(tempSql, null);
                    String parentName = "";
                    if (tempCursor != null) {
                        while (tempCursor.moveToNext()) {
                            parentName = tempCursor.getString(cursor.getColumnIndex("name_" + nowLanguageName.toLowerCase(Locale.US)));
                            cityParentId = tempCursor.getInt(cursor.getColumnIndex("parent_id"));
                        }
                        tempCursor.close();
                    }
                    // An ancestor name already contained in the accumulated name stops the walk. A
                    // missing parent row leaves parentName as "", which every string contains, so
                    // that also stops it.
                    if (cityName != null && parentName != null && !cityName.contains(parentName)) {
                        cityName = parentName + cityName;
                        ++index;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            return cityName;
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
            return "";
        }
    }

    //根据语言得到城市名称
    @SuppressLint("Range")
    public String getCityName(AreaInfo areaInfo) {
        // Returns "" for a null area, and the location string resource for the current-position
        // entry whatever its id.
        if (areaInfo == null) {
            return "";
        }
        if (areaInfo.isLocation) {
            //是当前位置 使用名称 我的位置
            return context.getResources().getString(R.string.location);
        }
        // Ids of zero or below have no row, so the lookup is skipped.
        if (areaInfo.cityId <= 0) {
            return "";
        }
        try {
            //得到当前语言模式
            String nowLanguageName = SettingCenter.getInstance().getLanguage().name();
            MJLogger.d("TemptestSQLite", " nowLanguageName = " + nowLanguageName);
            String sql = "SELECT * FROM city WHERE internal_id = " + areaInfo.cityId;
            Cursor cursor = database.rawQuery(sql, null);
            String cityName = "";
            if (cursor != null) {
                // If several rows share the internal_id, the last one wins.
                while (cursor.moveToNext()) {
                    cityName = cursor.getString(cursor.getColumnIndex("name_" + nowLanguageName.toLowerCase(Locale.US)));
                    MJLogger.d("TemptestSQLite", " cityName = " + cityName);
                }
                cursor.close();
            }
            return cityName;
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
            return "";
        }
    }

    @SuppressLint("Range")
    public synchronized ArrayList<CityInfo> getSelectableCities(@Nullable CityInfo parent) {
        ArrayList<CityInfo> places = new ArrayList<CityInfo>();
        if (parent == null) {
            return places;
        }
        // A node parent, other than internal_id 157, lists its siblings by using its own parentId.
        // A non-node parent, or 157, lists its children by using its cityId.
        int parentId = parent.isNode && parent.internalId != 157 ? parent.parentId : parent.cityId;
        //屏蔽行政区的子节点
        String sql = "SELECT name_cn," + "internal_id,city_id from city " +
                "WHERE  is_node = 1 " +
                "AND internal_id NOT IN (609,610,611,613,614,729,1046,1433,38,54,1777,203,406,2119,297,2388,2393,2396,2409,2413,2441,2449," +
                "30,382,280,31,2617,3022,3020,3019,3017,3018,3016,3015,5585) " +
                "AND parent_id = " + parentId + ";";
        Cursor cursor = null;
        try {
            if (database.isOpen()) {
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CityInfo result = new CityInfo();
                        String cityName = cursor.getString(cursor.getColumnIndex("name_cn"));
                        //  地区没有移除省份前缀
                        if (cityName.startsWith(parent.cityName) && cityName.length() > parent.cityName.length()) {
                            cityName = cityName.substring(parent.cityName.length());
                        }
                        result.internalId = cursor.getInt(cursor.getColumnIndex("internal_id"));
                        result.cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
                        result.cityName = cityName;
                        result.parent = parent;
                        places.add(result);
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return places;
    }

    /**
     * The top level of the picker: the places whose parent_id is the root's parentId (-1 for the
     * provinces).
     */
    @SuppressLint("Range")
    public synchronized ArrayList<CityInfo> getProvinces(@Nullable CityInfo root) {
        ArrayList<CityInfo> places = new ArrayList<CityInfo>();
        if (root == null || database == null) {
            return places;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT name_cn,internal_id,city_id,is_node,parent_id from city WHERE parent_id = ?",
                    new String[]{String.valueOf(root.parentId)});
            while (cursor.moveToNext()) {
                CityInfo result = new CityInfo();
                result.cityName = cursor.getString(cursor.getColumnIndex("name_cn"));
                result.internalId = cursor.getInt(cursor.getColumnIndex("internal_id"));
                result.cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
                result.parentId = cursor.getInt(cursor.getColumnIndex("parent_id"));
                result.isNode = cursor.getInt(cursor.getColumnIndex("is_node")) == 1;
                result.parent = root;
                places.add(result);
            }
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return places;
    }

    @SuppressLint("Range")
    public synchronized ArrayList<CityInfo> getChildNodes(@Nullable CityInfo parent) {
        ArrayList<CityInfo> places = new ArrayList<CityInfo>();
        if (parent == null) {
            return places;
        }
        String sql = "SELECT name_cn," + "internal_id,city_id,is_node,parent_id from city " +
                "WHERE parent_node = 0 AND parent_id = " + parent.cityId + ";";
        Cursor cursor = null;
        try {
            if (database.isOpen()) {
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CityInfo result = new CityInfo();
                        String cityName = cursor.getString(cursor.getColumnIndex("name_cn"));
                        result.internalId = cursor.getInt(cursor.getColumnIndex("internal_id"));
                        result.cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
                        result.cityName = cityName;
                        result.parentId = cursor.getInt(cursor.getColumnIndex("parent_id"));
                        result.isNode = cursor.getInt(cursor.getColumnIndex("is_node")) == 1;
                        result.parent = parent;
                        places.add(result);
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return places;
    }

    @SuppressLint("Range")
    public synchronized ArrayList<CityInfo> getSubCitiesExcludingSelf(@Nullable CityInfo parent) {
        ArrayList<CityInfo> places = new ArrayList<CityInfo>();
        if (parent == null) {
            return places;
        }
        String sql = "SELECT name_cn," + "internal_id,city_id from city " +
                "WHERE parent_id = " + parent.cityId + ";";//取得下一级城市
        Cursor cursor = null;
        try {
            if (database.isOpen()) {
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CityInfo result = new CityInfo();
                        String cityName = cursor.getString(cursor.getColumnIndex("name_cn"));
                        result.internalId = cursor.getInt(cursor.getColumnIndex("internal_id"));
                        result.cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
                        if (!parent.cityName.equals(cityName)) {//去掉自身
                            //  地区没有移除省份前缀
                            if (cityName.startsWith(parent.cityName) && cityName.length() > parent.cityName.length()) {
                                cityName = cityName.substring(parent.cityName.length());
                            }
                            // Each occurrence of this character is removed, not only a trailing
                            // one, after the parent prefix has been stripped.
                            cityName = cityName.replace("市", "");
                            result.cityName = cityName;
                            result.parent = result;
                            places.add(result);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return places;
    }

    /**
     * Copies the raw resource in 8 KB chunks, only when the target file does not exist, so an
     * existing copy is never overwritten. Streams are closed in the body and again in finally, and
     * a second close of the same stream is harmless. Failures are logged and swallowed.
     */
    private void copyBundledDatabase() {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            File dbFile = context.getDatabasePath("mojicity11.db");
            if (!dbFile.exists()) {
                is = context.getResources().openRawResource(R.raw.mojicity);
                os = new FileOutputStream(dbFile);

                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at end of stream, which ends the loop.
                while ((count = is.read(buffer)) > 0) {
                    os.write(buffer, 0, count);
                }
                os.close();
                is.close();
            }
        } catch (Exception e) {
            MJLogger.e("LocalCityDBHelper", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A node in the picker tree. Children are found by a parent_id equal to a node's cityId, and
     * parent links back toward the root.
     */
    public static class CityInfo {
        public String cityName;
        public int cityId;
        public int internalId;
        public boolean isNode;
        public int parentId;
        @Nullable
        public CityInfo parent;
        public String remark = "";

        /**
         * Leaves out parent and remark, so printing a node never walks the parent chain.
         */
        @Override
        public String toString() {
            return "CityInfo{" +
                    "cityName='" + cityName + '\'' +
                    ", cityId=" + cityId +
                    ", internal_id=" + internalId +
                    ", isNode=" + isNode +
                    ", parentId=" + parentId +
                    '}';
        }
    }

}

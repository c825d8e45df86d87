/*
 * Serves a single SQLite table, WEATHER, keyed by CityId, through content URIs whose authority is
 * built by swapping a fixed prefix for the host package name. onCreate must run first: it fills
 * the shared static URI matcher and opens the writable database every other method uses.
 * Single-city paths carry the city id as the second segment, which is escaped before it reaches
 * SQL. After writes it sends a change notice whose URI carries the writer's process id, plus a
 * marker segment for the located city, so observers can tell which process changed which row.
 */
package com.dradenix.weatherprovider.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.tool.log.MJLogger;

/**
 * 从SQLite数据库中读取、存入、删除天气等数据的ContentProvider
 */
public class WeatherDataProvider extends ContentProvider {
    /**
     * Match codes: weather/<id> selects one row, weather or weathers selects all rows, and
     * currentweather selects the current area's row.
     */
    private static final int ONE_WEATHER = 1;
    private static final int ALL_WEATHERS = 2;
    private static final int CURRENT_WEATHER = 3;
    /**
     * Static and empty until onCreate adds the patterns, so match returns NO_MATCH before then.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase database;
    private WeatherDBHelper dbHelper;

    public static Uri getWeathersUri(String packageName) {
        return Uri.parse("content://" + "com.dradenix.mjweather.weatherdata.provider".replace("com.dradenix.mjweather", packageName) + "/weather");
    }

    public static Uri getWeatherUri(String packageName, int cityId) {
        return Uri
                .parse("content://" + "com.dradenix.mjweather.weatherdata.provider".replace("com.dradenix.mjweather", packageName) + "/weather" + "/"
                        + cityId);
    }

    /**
     * 发现数据变化时，发出广播
     */
    private void notifyWeatherChanged(Uri uri) {
        // Detects the located-city key by a substring match on the whole URI string; when the
        // located area has a positive cityId, the key is swapped for that id.
        boolean isCurrentCacheKey = uri.toString().contains(String.valueOf(AreaInfo.getCacheKey(-1, true)));
        if (isCurrentCacheKey) {
            AreaInfo areaInfo = MJAreaManager.getLocationArea();
            if (areaInfo != null && areaInfo.cityId > 0) {
                uri = Uri.parse(uri.toString().replace(String.valueOf(AreaInfo.getCacheKey(-1, true)), String.valueOf(areaInfo.cityId)));
            }
        }
        // Example: an update to .../weather/101 in process 1234 notifies .../weather/101/1234; for
        // the located city the marker segment 93322 follows the pid, and WeatherContentObserver
        // checks for it.
        Uri currentPidUri = ContentUris.withAppendedId(uri, android.os.Process.myPid());
        if (isCurrentCacheKey) {
            currentPidUri = ContentUris.withAppendedId(currentPidUri, 93322);
        }
        getContext().getContentResolver().notifyChange(currentPidUri, null);
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int count = 0;
        // An unmatched URI deletes nothing and returns 0, but a change notice is still sent.
        switch (URI_MATCHER.match(uri)) {
            case ONE_WEATHER:
                String id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                // The caller's condition is kept but wrapped in parentheses and ANDed with the
                // city filter, so an OR inside it cannot widen the delete.
                if (TextUtils.isEmpty(where)) {
                    where = "CityId=" + id;
                } else {
                    where = "CityId=" + id + " AND (" + where + ")";
                }
                count = database.delete("WEATHER", where, selectionArgs);
                break;
            case ALL_WEATHERS:
                count = database.delete("WEATHER", where, selectionArgs);
                break;
        }
        notifyWeatherChanged(uri);
        return count;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case ONE_WEATHER:
            case CURRENT_WEATHER:
                return "vnd.android.cursor.item/weathers";
            case ALL_WEATHERS:
                return "vnd.android.cursor.dir/weathers";
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            case ONE_WEATHER:
                // CityId is the null-column hack so that an empty values set still inserts a row;
                // a negative row id means the insert failed.
                long rowId = database.insert("WEATHER", "CityId", values);
                if (rowId < 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                MJLogger.d("WeatherDataProvider", "Added weather rowId = " + rowId);
                Uri weatherLocation = ContentUris.withAppendedId(uri, rowId);
                notifyWeatherChanged(uri);
                return weatherLocation;
            default:
                throw new IllegalArgumentException("Cannot insert into URI: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        //初始化URI_MATCHER
        String weatherDataAuthority = "com.dradenix.mjweather.weatherdata.provider".replace("com.dradenix.mjweather", getContext().getPackageName());
        URI_MATCHER.addURI(weatherDataAuthority, "weather/*", ONE_WEATHER);
        URI_MATCHER.addURI(weatherDataAuthority, "weathers", ALL_WEATHERS);
        URI_MATCHER.addURI(weatherDataAuthority, "weather", ALL_WEATHERS);
        URI_MATCHER.addURI(weatherDataAuthority, "currentweather", CURRENT_WEATHER);
        dbHelper = new WeatherDBHelper(getContext());
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("WEATHER");
        switch (URI_MATCHER.match(uri)) {
            case ONE_WEATHER:
                qb.appendWhere("CityId=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            // Returns null, not an empty cursor, when no current area is set; otherwise it filters
            // by the current area's cache key and falls through to the shared break.
            case CURRENT_WEATHER:
                qb.appendWhere("CityId=");
                AreaInfo currentArea = MJAreaManager.getCurrentArea();
                if (currentArea == null) {
                    return null;
                }
                qb.appendWhereEscapeString(String.valueOf(currentArea.getCacheKey()));
            case ALL_WEATHERS:
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }

        Cursor cursor = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor == null) {
            MJLogger.d("WeatherDataProvider", "query cursor is null");
        }
        return cursor;
    }

    @Override
    public void shutdown() {
        if (dbHelper != null) {
            dbHelper.close();
        }
        super.shutdown();
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
            case ONE_WEATHER:
                // Filters only by the escaped city segment; the caller's where and selectionArgs
                // are not applied.
                String rowId = uri.getPathSegments().get(1);
                count = database.update("WEATHER", values,
                        "CityId=" + DatabaseUtils.sqlEscapeString(rowId), null);
                MJLogger.d("WeatherDataProvider", "notifyChange() rowId: " + rowId + " uri " + uri);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URI: " + uri);
        }
        // A notice goes out only when a row changed, so a zero result lets WeatherDataManager fall
        // back to insert without a notice for the update.
        if (count != 0) {
            notifyWeatherChanged(uri);
        }
        return count;
    }

}

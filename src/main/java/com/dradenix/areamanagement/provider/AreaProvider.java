/*
 * Serves the saved-city list through a ContentProvider backed by the table_city SQLite table. A
 * URI with one segment after area addresses the whole list, and a URI with two addresses a single
 * row, whose first segment is a city id or the location marker. onCreate must run first: it builds
 * the URI matcher from the package name and opens the one writable database that every other
 * method shares. Writes keep city_index ordering consistent by renumbering non-location rows after
 * deletes and before location inserts, then notify observers; inserts also send an add-city
 * broadcast. The is_location flag keeps location and non-location rows with the same city id
 * apart.
 */
package com.dradenix.areamanagement.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.db.AreaDatabaseOpenHelper;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.external.broadcast.ExternalBroadcastManager;
import com.dradenix.tool.log.MJLogger;

/**
 * @description: 城市信息的存储
 */

public class AreaProvider extends ContentProvider {

    private static final String logTag = AreaProvider.class.getSimpleName();

    /**
     * Placeholder until onCreate replaces it with the package-derived authority; the matcher is
     * only ever built from the replaced value.
     */
    public String authority = "com.dradenix.areamanagement.provider";

    /**
     * Code 1 is the list pattern and code 2 the single-row pattern, both registered in onCreate.
     */
    private UriMatcher uriMatcher;

    /**
     * Opened once in onCreate and used by every operation.
     */
    private SQLiteDatabase database;//数据库

    /**
     * 由城市序号从零开始排序
     *
     * @param mDb 数据库
     */
    private void reorderCityIndexFromZero(SQLiteDatabase mDb) {
        // Walks rows in current city_index order and rewrites non-location rows to 0, 1, 2, ...
        // with no gaps, while location rows keep their index; for example, non-location indices 3,
        // 7, 9 become 0, 1, 2.
        final String orderBy = "city_index ASC";
        Cursor mCursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("table_city");
            mCursor = queryBuilder.query(mDb, new String[]{"city_id", "is_location"}, null, null, null, null, orderBy);
            int i = 0;
            while (mCursor.moveToNext()) {
                int idIndex = mCursor.getColumnIndexOrThrow("city_id");
                int locationIndex = mCursor.getColumnIndexOrThrow("is_location");
                int cityID = mCursor.getInt(idIndex);
                boolean isLocation = mCursor.getInt(locationIndex) == 1;
                // Skipped rows take no number, so i counts non-location rows only.
                if (isLocation) {
                    continue;
                }
                StringBuilder updateSql = new StringBuilder();
                // The extra is_location = 0 condition keeps a location row that shares this
                // city_id from being renumbered.
                updateSql.append("update ").append("table_city").append(" set ").append("city_index").append("=").append(i).append(" where ").append("city_id").append("=").append(cityID).append(" and ")
                        .append("is_location").append(" = 0").append(";");
                mDb.execSQL(updateSql.toString());
                i++;
            }
        } catch (Exception e) {
            MJLogger.logException(logTag, e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * 由城市序号从1开始排序
     *
     * @param mDb 数据库
     */
    private void reorderCityIndexFromOne(SQLiteDatabase mDb) {
        // Same pass as reorderCityIndexFromZero, but numbering starts at 1, so non-location rows
        // become 1, 2, 3, ... and none stays at 0; insert runs it before storing a location city.
        final String orderBy = "city_index ASC";
        Cursor mCursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("table_city");
            mCursor = queryBuilder.query(mDb, new String[]{"city_id", "is_location"}, null, null, null, null, orderBy);
            int i = 1;
            while (mCursor.moveToNext()) {
                int idIndex = mCursor.getColumnIndexOrThrow("city_id");
                int locationIndex = mCursor.getColumnIndexOrThrow("is_location");
                int cityID = mCursor.getInt(idIndex);
                boolean isLocation = mCursor.getInt(locationIndex) == 1;
                if (isLocation) {
                    continue;
                }
                StringBuilder updateSql = new StringBuilder();
                updateSql.append("update ").append("table_city").append(" set ").append("city_index").append("=").append(i).append(" where ").append("city_id").append("=").append(cityID).append(" and ")
                        .append("is_location").append(" = 0").append(";");
                mDb.execSQL(updateSql.toString());
                i++;
            }
        } catch (Exception e) {
            MJLogger.logException(logTag, e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // All rows go into one transaction: either every new row is stored or, on the first
        // failure, the transaction ends without being marked successful and -1 is returned.
        int numAreas = values.length;
        database.beginTransaction();
        Cursor mCursor = null;
        for (int i = 0; i < numAreas; ++i) {
            try {
                // A row already present with the same city_id and is_location is skipped, not
                // replaced, yet still counts toward the returned total, which on success is always
                // values.length.
                String[] selectionArgs = new String[]{values[i].getAsString(ProConfig.AreaColumn.CITY_ID), values[i].getAsString(ProConfig.AreaColumn.IS_LOCATION)};
                mCursor = database.query("table_city", null, "city_id=? AND is_location=?", selectionArgs, null, null, null);
                if (mCursor != null && mCursor.getCount() > 0) {
                    continue;
                }
                if ((database.insert("table_city", null, values[i])) < 0) {
                    database.endTransaction();
                    return -1;
                }
            } catch (Exception e) {
                // Exceptions, such as a failed query, abort the whole batch the same way a failed
                // insert does.
                database.endTransaction();
                return -1;
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        // An empty array commits an empty transaction and returns 0, and still notifies and
        // broadcasts.
        database.setTransactionSuccessful();
        database.endTransaction();
        // Observers and the broadcast are reached only after the commit.
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        ExternalBroadcastManager.sendAddCityBroadcast();
        return numAreas;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;
        switch (uriMatcher.match(uri)) {
            // List URI: the caller's selection alone chooses rows, so a null selection deletes
            // every row.
            case 1:
                count = database.delete("table_city", selection, selectionArgs);
                break;

            case 2:
                // For a row URI the second path segment picks the target: the location marker
                // selects the location row, and anything else must parse as an int city id among
                // non-location rows, otherwise NumberFormatException is thrown.
                String cityIDStr = uri.getPathSegments().get(1);
                StringBuilder whereBuilder = new StringBuilder();
                if (ProConfig.AREA_LOCATION_ID.equals(cityIDStr)) {
                    // A caller selection is ANDed inside parentheses, so its own OR clauses cannot
                    // widen the match beyond the addressed row.
                    whereBuilder.append(ProConfig.AreaColumn.IS_LOCATION).append("=1 ").append(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ")") : "");
                } else {
                    whereBuilder.append(ProConfig.AreaColumn.CITY_ID).append("=").append(Integer.parseInt(cityIDStr)).append(" AND ").append(ProConfig.AreaColumn.IS_LOCATION).append("=0 ").append(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ")") : "");
                }
                count = database.delete("table_city", whereBuilder.toString(), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI"
                        + uri);
        }
        // Renumbering runs only when rows were removed, closing the gaps they left and restarting
        // at 0.
        if (count > 0) {
            //删除成功后按城市序号重新排序
            reorderCityIndexFromZero(database);
        }
        if (getContext() != null) {
            // Observers are told of the change on the request URI with an extra numeric segment
            // appended, not on the request URI itself; this happens even when nothing was deleted.
            Uri contentUri = ContentUris.withAppendedId(uri, 9988);
            getContext().getContentResolver().notifyChange(contentUri, null);
        }
        return count;

    }

    @Override
    @Nullable
    public String getType(Uri uri) {
        // List URIs report a dir MIME type and row URIs an item type; any other URI throws.
        switch (this.uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/areas";
            case 2:
                return "vnd.android.cursor.item/area";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues values) {
        // The target URI is rebuilt from the values and not taken from the uri argument.
        // getAsBoolean returns null for a missing key, and unboxing that throws
        // NullPointerException, so IS_LOCATION and IS_FOOT_STEP are required, as is CITY_ID for
        // non-location rows.
        boolean isLocation = values.getAsBoolean(ProConfig.AreaColumn.IS_LOCATION);
        AreaInfo newAreaInfo = new AreaInfo();
        Uri newUri;
        if (isLocation) {
            newAreaInfo.isLocation = true;
            newUri = ProConfig.AreaColumn.buildAreaUri(this.getContext(), newAreaInfo);
        } else {
            int cityID = values.getAsInteger(ProConfig.AreaColumn.CITY_ID);
            newAreaInfo.isLocation = false;
            newAreaInfo.cityId = cityID;
            newUri = ProConfig.AreaColumn.buildAreaUri(this.getContext(), newAreaInfo);
        }

        // The rebuilt URI must match the single-row pattern; otherwise the insert is rejected
        // before the database is touched.
        if (this.uriMatcher.match(newUri) != 2) {//URI匹配失败
            throw new IllegalArgumentException("Cannot insert into URI: "
                    + newUri);
        }
        // Edits go to a copy so the caller's ContentValues keeps its entries.
        ContentValues copy = new ContentValues(values);
        boolean isFootStep = copy.getAsBoolean(ProConfig.AreaColumn.IS_FOOT_STEP);
        // Footstep rows are stored exactly as given. A new non-location city is stored with
        // city_index 1, while a location insert first renumbers existing non-location rows from 1
        // and keeps its own index from the values.
        if (!isFootStep) {
            if (!isLocation) {
                copy.remove(ProConfig.AreaColumn.CITY_INDEX);
                copy.put(ProConfig.AreaColumn.CITY_INDEX, 1);
            } else {
                //定位城市重新排序
                reorderCityIndexFromOne(database);
            }
        }
        // city_name is passed as the null-column hack, so SQLite can insert a row even if the
        // values are empty.
        long rowId = database.insert("table_city", "city_name", copy);
        // A failed insert surfaces as SQLiteException rather than a null URI.
        if (rowId < 0) {
            throw new SQLiteException("Failed to insert row into URI " + newUri);
        }
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(newUri, null);
        }
        ExternalBroadcastManager.sendAddCityBroadcast();
        return newUri;
    }


    @Override
    public boolean onCreate() {
        // Derived from the package name, matching the authority ProConfig uses when it builds
        // URIs.
        authority = getContext().getPackageName() + ".areamanagement.provider";

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Each * matches exactly one segment, so area/101 is code 1 and area/101/1234 is code 2.
        uriMatcher.addURI(authority, "area/*", 1);

        uriMatcher.addURI(authority, "area/*/*", 2);

        // The writable database is opened once here and shared by every later call.
        database = new AreaDatabaseOpenHelper(getContext()).getWritableDatabase();
        return true;

    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                queryBuilder.setTables("table_city");
                break;
            case 2:
                queryBuilder.setTables("table_city");
                // Segments are [area, id, x], so index 1 holds the city id or location marker; for
                // example, area/101/1234 restricts to city_id=101 AND is_location=0.
                String sCityID = uri.getPathSegments().get(1);

                if (ProConfig.AREA_LOCATION_ID.equals(sCityID)) {
                    queryBuilder.appendWhere(ProConfig.AreaColumn.IS_LOCATION + "=1 ");
                } else {
                    queryBuilder.appendWhere(ProConfig.AreaColumn.CITY_ID + "=" + Integer.parseInt(sCityID) + " AND " + ProConfig.AreaColumn.IS_LOCATION + "=0 ");
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String orderBy;
        // With no sort order, rows come back by city_index, the order the reorder helpers
        // maintain.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = ProConfig.AreaColumn.CITY_INDEX;
        } else {
            orderBy = sortOrder;
        }
        Cursor c = queryBuilder.query(database, projection, selection, selectionArgs, null, null, orderBy);
        if (c == null) {
            MJLogger.logDebug(logTag, "HistoryLocation.query: failed");
        } else if (getContext() != null) {
            // Registering the request URI lets holders of this cursor refresh when that URI is
            // notified.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        // Only single-row URIs can be updated; list URIs throw UnsupportedOperationException.
        switch (uriMatcher.match(uri)) {
            case 2:
                String cityID = uri.getPathSegments().get(1);
                StringBuilder whereBuilder = new StringBuilder();
                // The WHERE clause is built as in delete, with the caller's selection ANDed in
                // parentheses.
                if (ProConfig.AREA_LOCATION_ID.equals(cityID)) {
                    whereBuilder.append(ProConfig.AreaColumn.IS_LOCATION).append("=1 ").append(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ")") : "");
                } else {
                    whereBuilder.append(ProConfig.AreaColumn.CITY_ID).append("=").append(Integer.parseInt(cityID)).append(" AND ").append(ProConfig.AreaColumn.IS_LOCATION).append("=0 ").append(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ")") : "");
                }
                result = database.update("table_city", values, whereBuilder.toString(), selectionArgs);
                if (getContext() != null) {
                    // Observers are notified even when no row changed.
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            default:
                throw new UnsupportedOperationException("Cannot update Uri: " + uri);
        }
        return result;
    }
}

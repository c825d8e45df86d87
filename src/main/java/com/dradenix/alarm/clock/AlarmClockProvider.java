/*
 * Serves one SQLite table through the ContentProvider calls. The helper opens alarmclock.db on
 * first use and creates the table from AlarmClockColumns. where() turns an item URI into an _id
 * condition joined with the caller's selection. Each write notifies the URI it was given, and each
 * query's cursor watches that URI, so open cursors hear about changes.
 */
package com.dradenix.alarm.clock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Keeps the voice alarms in a SQLite table; a URI with a row id addresses that row alone.
 */
public class AlarmClockProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // At version 1, the table is created only when the database file is first made.
        helper = new SQLiteOpenHelper(getContext(), "alarmclock.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + AlarmClockColumns.TABLE + " (" + AlarmClockColumns._ID
                        + " INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER, daysofweek INTEGER,"
                        + " alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT,"
                        + " alert_full TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String where(Uri uri, String selection) {
        // The table URI has one path segment; an item URI adds the id as a second one, e.g.
        // .../alarms/7.
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // parseId reads the last segment as a number and throws if it is not one.
        String byId = AlarmClockColumns._ID + "=" + ContentUris.parseId(uri);
        // Example: .../alarms/7 with selection enabled=1 gives _id=7 AND (enabled=1). The
        // parentheses keep an OR in the caller's selection from escaping the id condition.
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(AlarmClockColumns.TABLE, projection,
                where(uri, selection), selectionArgs, null, null, sortOrder);
        Context context = getContext();
        if (context != null) {
            // Registering the URI lets the cursor learn of later notifyChange calls on it.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/alarms" : "vnd.android.cursor.item/alarms";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(AlarmClockColumns.TABLE, null, values);
        notifyChange(uri);
        // The returned URI is the table URI with the new row id appended.
        return ContentUris.withAppendedId(AlarmClockColumns.getContentUri(getContext()), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With no selection on the table URI, every row is deleted and their count is returned.
        int count = helper.getWritableDatabase().delete(AlarmClockColumns.TABLE, where(uri, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(AlarmClockColumns.TABLE, values, where(uri, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            // Observers of the URI are notified after every write, even one that changed no rows.
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}

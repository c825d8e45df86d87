/*
 * Content provider over the filter database. It exposes the URL white list table at path http_url
 * and the tag table at path log_tag, under the authority made of the package name plus
 * .mjlog.filter. onCreate registers both paths and opens one writable database, which is kept
 * until shutdown. query, insert and delete pick their table by match code, and update changes
 * nothing. TagFilter reads the log_tag path to decide filtering.
 */
package com.dradenix.statistics.fliter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LogFilterProvider extends ContentProvider {

    /**
     * The matcher is static and shared by all provider instances, while the authority is kept per
     * instance; each onCreate adds its two paths to the shared matcher again.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase database;
    private String authority;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        authority = context.getPackageName() + ".mjlog.filter";
        // Codes 100 and 101 select the URL table and the tag table in every method below.
        uriMatcher.addURI(authority, "http_url", 100);
        uriMatcher.addURI(authority, "log_tag", 101);
        database = new FilterDataBaseHelper(context).getWritableDatabase();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Only projection, selection and arguments reach SQLite; sortOrder is not applied, and an
        // unmatched URI yields null.
        switch (uriMatcher.match(uri)) {
            case 100:
                return database.query("http_url_white_list", projection, selection,
                        selectionArgs, null, null, null);
            case 101:
                return database.query("event_tag_list", projection, selection,
                        selectionArgs, null, null, null);
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 100:
                return "vnd.android.cursor.dir/http_urls";
            case 101:
                return "vnd.android.cursor.dir/log_tags";
        }
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long rowid;
        Uri resultUri = null;
        switch (uriMatcher.match(uri)) {
            case 100:
                // dot_id is passed as the null column hack, so an empty values set still inserts a
                // row. SQLite returns the new rowid, or -1 on failure, and that id is appended to
                // the path URI before observers are notified.
                rowid = database.insert("http_url_white_list", "dot_id", values);
                resultUri = ContentUris.withAppendedId(Uri.parse("content://" + authority + "/http_url"), rowid);
                getContext().getContentResolver().notifyChange(resultUri, null);
                break;
            case 101:
                rowid = database.insert("event_tag_list", "dot_id", values);
                resultUri = ContentUris.withAppendedId(Uri.parse("content://" + authority + "/log_tag"), rowid);
                getContext().getContentResolver().notifyChange(resultUri, null);
                break;
            default:
                break;
        }
        return resultUri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Exceptions from delete are printed and reported as 0 rows, the same result an unmatched
        // URI gives.
        try {
            switch (uriMatcher.match(uri)) {
                case 100:
                    return database.delete("http_url_white_list", selection, selectionArgs);
                case 101:
                    return database.delete("event_tag_list", selection, selectionArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update always reports 0 rows and never touches the database.
        return 0;
    }

    @Override
    public void shutdown() {
        super.shutdown();
        if (null != database) {
            database.close();
        }
    }
}

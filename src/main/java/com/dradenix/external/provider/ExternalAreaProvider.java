/*
 * Read-only content provider that exposes the area list as a cursor taken from the area manager.
 * The matcher is an instance field built in onCreate from areaAuthority and one fixed two-segment
 * path with no wildcard, so getType and query depend on onCreate having run first. Insert, update
 * and delete change nothing.
 */
package com.dradenix.external.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.external.manager.ExternalAreaManger;
import com.dradenix.tool.log.MJLogger;

public class ExternalAreaProvider extends ContentProvider {

    /**
     * Read only in onCreate, so assigning it later does not change which URIs match.
     */
    public String areaAuthority = "com.dradenix.pad.provider.area";
    private UriMatcher areaUriMatcher;

    @Override
    public boolean onCreate() {
        areaUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        areaUriMatcher.addURI(areaAuthority, "hisense/area", 1);
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Unlike query, which answers an unknown URI with null, getType throws for it.
        if (areaUriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return "vnd.android.cursor.dir/areas";
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        // Only code 1 is registered, so every other URI ends at the null return below; so does a
        // matched one whose manager call throws.
        switch (areaUriMatcher.match(uri)) {
            case 1:
                try {
                    return ExternalAreaManger.getInstance().getAreaCursor();
                } catch (Exception e) {
                    // The exception is logged and swallowed, so the caller sees a null cursor
                    // instead of a crash.
                    MJLogger.logException("ExternalAreaProvider", e);
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

}

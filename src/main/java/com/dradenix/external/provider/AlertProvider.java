/*
 * Read-only content provider that hands out the current alert data as a cursor and records each
 * read for statistics. The URI matcher is static and is filled in onCreate with one pattern whose
 * third path segment is a free wildcard. getType and query both check URIs against that pattern,
 * and query passes the wildcard segment on as the caller tag. Insert, update and delete accept any
 * URI and change nothing.
 */
package com.dradenix.external.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.external.manager.ExternalWeatherManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

public class AlertProvider extends ContentProvider {

    private static final UriMatcher alertUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        alertUriMatcher.addURI("com.dradenix.pad.provider.alert", "/hisense/alert/*", 1);
        return false;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Any URI outside the single registered pattern is rejected here rather than given a type.
        if (alertUriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException();
        }
        return "vnd.android.cursor.item/alerts";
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
        Cursor cursor = null;
        try {
            if (alertUriMatcher.match(uri) == 1) {
                cursor = ExternalWeatherManager.getInstance().getAlertCursor();
                String from = "";
                // Segments count from zero and the registered pattern has three, so index 2 is the
                // wildcard; a caller tag of "widget" is logged as the ALERT_READ source. The size
                // check keeps a missing segment from throwing and leaves the tag empty.
                if (uri.getPathSegments().size() >= 3)
                    from = uri.getPathSegments().get(2);
                EventManager.getInstance().logEventWithParams(EVENT_TAG.ALERT_READ, from);
            }
            // A URI that does not match falls through with the cursor still null.
            return cursor;
        } catch (Exception e) {
            // The cursor is assigned before the statistics call, so a failure while logging still
            // returns the cursor already obtained.
            MJLogger.logException("AlertProvider", e);
        }
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

}

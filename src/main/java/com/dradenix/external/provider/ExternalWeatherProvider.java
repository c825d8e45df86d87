/*
 * Read-only content provider that serves weather for one city as a cursor and logs statistics
 * about each request. query reads a numeric city id and a caller tag from the last two path
 * segments and asks the weather manager for the cursor. It then records the caller tag, and
 * records either the city id or "null" depending on whether data came back. The static matcher
 * holds a single four-segment pattern registered in onCreate; insert, update and delete change
 * nothing.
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

public class ExternalWeatherProvider extends ContentProvider {


    private static final UriMatcher weatherUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        weatherUriMatcher.addURI("com.dradenix.pad.provider.weather", "hisense/weather/*/*", 1);
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        if (weatherUriMatcher.match(uri) != 1)
            throw new IllegalArgumentException("Unknown URL");
        return "vnd.android.cursor.item/weathers";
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
            int cityId;
            if (weatherUriMatcher.match(uri) == 1) {
                MJLogger.logInfo("ExternalWeatherProvider", " query uri：" + uri.getPath());
                // Segment 2 is the first wildcard, so a path ending in /101/widget gives cityId
                // 101 and tag "widget". A non-numeric id throws NumberFormatException, which is
                // caught below and yields a null cursor.
                cityId = Integer.parseInt(uri.getPathSegments().get(2));
                String from = "";
                // Without a fourth segment the tag stays empty and is still passed to the manager
                // and to the statistics calls.
                if (uri.getPathSegments().size() >= 4)
                    from = uri.getPathSegments().get(3);
                cursor = ExternalWeatherManager.getInstance().getWeatherCursor(cityId, from);
                EventManager.getInstance().logEventWithParams(EVENT_TAG.OUTSIDE_FROM, from);
                // The SEND_WEATHER value is the literal string "null" when the cursor is null or
                // empty, and otherwise the city id as text, such as "101".
                EventManager.getInstance().logEventWithParams(EVENT_TAG.SEND_WEATHER, cursor == null || cursor.getCount() == 0 ? "null" : cityId + "");
            }
        } catch (Exception e) {
            // Any failure is printed and the cursor held so far is returned, including a failure
            // in the statistics calls after the cursor was obtained.
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}

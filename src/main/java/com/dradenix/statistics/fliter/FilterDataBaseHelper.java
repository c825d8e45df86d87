/*
 * SQLite helper for the filter database at schema version 1; it creates two tables, each pairing a
 * dot id with either a URL or an event tag.
 */
package com.dradenix.statistics.fliter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class FilterDataBaseHelper extends SQLiteOpenHelper {
    FilterDataBaseHelper(Context context) {
        super(context, "moji_log_filter", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table declares a primary key, so SQLite's implicit rowid is the id that insert
        // returns.
        db.execSQL("CREATE TABLE IF NOT EXISTS http_url_white_list(dot_id INTEGER, url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS event_tag_list(dot_id INTEGER, tag TEXT)");
    }

    /**
     * Upgrading does nothing, so raising the version keeps the existing tables and rows as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public interface COLUMNS_WHITE_LIST_URL extends BaseColumns {
    }

    public interface COLUMNS_EVENT_TAGS extends BaseColumns {
    }
}

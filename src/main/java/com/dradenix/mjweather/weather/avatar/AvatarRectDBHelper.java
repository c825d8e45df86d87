/*
 * Creates and opens the avatar_rect.db SQLite database, version 1, which holds a single table of
 * rectangles.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AvatarRectDBHelper extends SQLiteOpenHelper {

    public AvatarRectDBHelper(Context context) {
        super(context, "avatar_rect.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row stores an md5 text plus the left, top, right and bottom edges, with an
        // auto-increment id.
        db.execSQL("CREATE TABLE IF NOT EXISTS AVATAR_RECT(id integer PRIMARY KEY AUTOINCREMENT NOT NULL,md5 text, left integer, top integer, right integer, bottom integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}

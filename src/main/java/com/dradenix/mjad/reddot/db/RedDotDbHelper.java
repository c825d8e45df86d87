/*
 * The application context comes from AppDelegate, so the helper needs no Context argument.
 */
package com.dradenix.mjad.reddot.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.tool.AppDelegate;

/**
 * The red-dot ads: one row per tab position with the dot's id, end time and whether it was
 * clicked.
 */
public class RedDotDbHelper extends SQLiteOpenHelper {

    public RedDotDbHelper() {
        super(AppDelegate.getAppContext(), "adRedDot.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // positionValue is the primary key, which allows one dot per tab position; the clicked
        // flag is stored as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS RedDotAdInfo(positionValue INTEGER PRIMARY KEY, redDotId INTEGER, "
                + "end_time INTEGER, isClickValue TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version drops all stored dots and their clicked flags.
        db.execSQL("DROP TABLE IF EXISTS RedDotAdInfo;");
        onCreate(db);
    }
}

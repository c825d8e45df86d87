/*
 * Opens the window.db SQLite database at schema version 1. On first creation it makes six tables:
 * one holding per-city data text and five recording per-city show times. Every statement uses IF
 * NOT EXISTS, so running onCreate again leaves existing tables intact.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WindowDataDBHelper extends SQLiteOpenHelper {

	final static private String window_db_name = "window.db";

	public WindowDataDBHelper(Context context) {
		super(context, window_db_name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS WINDOW(id integer PRIMARY KEY AUTOINCREMENT NOT NULL, cityId integer, data text)";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS LAST_SHORT_WINDOW_SHOW(id integer PRIMARY KEY AUTOINCREMENT NOT NULL,cityId integer, time integer)";
		db.execSQL(sql);

		// The only table with an abnormalId column; WindowDataManager reads and writes it keyed by
		// abnormalId and cityId.
		sql = "CREATE TABLE IF NOT EXISTS LAST_ABNORMAL_WINDOW_SHOW(id integer PRIMARY KEY AUTOINCREMENT NOT NULL,cityId integer,abnormalId integer ,time integer)";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS COMFORT_WINDOW_SHOW(id integer PRIMARY KEY AUTOINCREMENT NOT NULL,cityId integer, time integer)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS MORNING_WINDOW_SHOW(id integer PRIMARY KEY AUTOINCREMENT NOT NULL,cityId integer, time integer)";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS DRESS_WINDOW_SHOW(id integer PRIMARY KEY AUTOINCREMENT NOT NULL,cityId integer, time integer)";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int arg2) {
		// do nothing
	}

}

/*
 * Opens the SQLite database that caches parsed skins, one SkinInfo row per widget name, resolution
 * and size, at schema version 6. Any upgrade drops the table and recreates it empty, discarding
 * every cached row.
 */
package com.dradenix.appwidget.skin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SkinInfoDBHelper extends SQLiteOpenHelper {

	public SkinInfoDBHelper(Context context) {
		super(context, "mojiwidget.db", null, 6);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "SkinInfo(id integer PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "Resolution text, WidgetType text, SingleScreenSetting text, WidgetName text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS SkinInfo");
		onCreate(db);
	}

}

/*
 * Opens the weather SQLite database and creates its single WEATHER table, with an auto-numbered
 * id, a city id and a blob column.
 */
package com.dradenix.weatherprovider.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 天气数据库：WEATHER 表每个城市一行，Weather 列为序列化的 {@link com.dradenix.weatherprovider.data.Weather}
 */
public class WeatherDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "weather.db";
    private static final int DB_VERSION = 1;

    public WeatherDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS WEATHER (_id INTEGER PRIMARY KEY AUTOINCREMENT, CityId INTEGER, Weather BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and builds it again, so every stored row is lost on
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS WEATHER");
        onCreate(db);
    }
}

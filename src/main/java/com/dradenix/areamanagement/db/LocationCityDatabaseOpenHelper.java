/*
 * Creates and versions a small local SQLite database with one table of city names and location
 * times. A downgrade, or an upgrade from version 1, drops that table and recreates it empty, so
 * the stored rows are lost.
 */
package com.dradenix.areamanagement.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.tool.log.MJLogger;

public class LocationCityDatabaseOpenHelper extends SQLiteOpenHelper {
    public LocationCityDatabaseOpenHelper(Context context) {
        super(context, "mj_location_city", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MJLogger.d("LocationCityDatabaseOpenHelper", "mj_location_city create database");
        db.execSQL("create table mj_location_city (id integer primary Key autoincrement," +
                "p_city_name text not null, location_times text not null)");
    }

    /**
     * 如果用户回退 则删除数据库 重新创建
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS mj_location_city;");
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            // Only version 1 is rebuilt. An upgrade from any other old version leaves the table as
            // it is.
            switch (oldVersion) {
                case 1:
                    db.execSQL("DROP TABLE IF EXISTS mj_location_city;");
                    onCreate(db);
                    break;
                default:
                    break;
            }
        }
    }
}

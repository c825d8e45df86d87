/*
 * Reads and writes per-city location counts in the mj_location_city table through one shared
 * LocationCityDatabaseOpenHelper. getInstance must be called first, since it creates the helper.
 * Each method opens a database, runs one statement and closes it in finally. The methods are
 * synchronized on the single instance, so calls through it run one at a time.
 */
package com.dradenix.areamanagement.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradenix.tool.log.MJLogger;

/**
 * 城市定位次数记录DAO
 */
public class CityTimesDAO {
	/**
	 * Built from the context of the first getInstance call; contexts passed in later calls are
	 * ignored.
	 */
	private static volatile LocationCityDatabaseOpenHelper databaseHelper;
	private static CityTimesDAO instance;

	public static CityTimesDAO getInstance(Context context) {
		if (databaseHelper == null) {
			synchronized (CityTimesDAO.class) {
				if (databaseHelper == null) {
					databaseHelper = new LocationCityDatabaseOpenHelper(context);
				}
			}
		}

		if (instance == null) {
			synchronized (CityTimesDAO.class) {
				if (instance == null) {
					instance = new CityTimesDAO();
				}
			}
		}
		return instance;
	}

	/**
	 * 查询该城市已经定位次数
	 */
	@SuppressLint("Range")
	public synchronized String getLocationTimes(String cityName) {
		SQLiteDatabase db = null;
		// Stays empty when no row matches or when the query fails, so callers can't tell those two
		// cases apart.
		String location_times = "";
		Cursor cursor = null;
		try {
			db = databaseHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from mj_location_city where p_city_name=?", new String[]{cityName});
			if (cursor != null && cursor.moveToFirst()) {
				location_times = cursor.getString(cursor.getColumnIndex("location_times"));
			}
		} catch (Exception e) {
			MJLogger.e("CityTimesDAO", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}
		}
		return location_times;
	}

	/**
	 * 添加该城市定位
	 */
	public synchronized void insertLocationTimes(String cityName, String locationTimes) {
		SQLiteDatabase db = null;
		try {
			db = databaseHelper.getWritableDatabase();
			// Adds a row without checking whether one already exists for the city;
			// getLocationTimes reads only the first match.
			db.execSQL("insert into mj_location_city(p_city_name,location_times) values(?,?)", new String[]{cityName, locationTimes});
		} catch (Exception e) {
			MJLogger.e("CityTimesDAO", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 更新该城市定位
	 */
	public synchronized void updateLocationTimes(String cityName, String locationTimes) {
		SQLiteDatabase db = null;
		ContentValues values = null;
		try {
			db = databaseHelper.getWritableDatabase();
			values = new ContentValues();
			values.put("location_times", locationTimes);
			// Changes every row with that city name. If no such row exists nothing is inserted,
			// and the affected-row count is not checked.
			db.update("mj_location_city", values, "p_city_name=?", new String[]{cityName});
		} catch (Exception e) {
			MJLogger.e("CityTimesDAO", e);
		} finally {
			if (values != null) {
				values.clear();
			}
			if (db != null) {
				db.close();
			}
		}
	}
}

/*
 * Reads and writes the last show time of an abnormal window, per city and abnormal id, in the
 * LAST_ABNORMAL_WINDOW_SHOW table. Each call opens the database and closes the cursor, the
 * database and the helper in finally, so no connection stays open between calls.
 */
package com.dradenix.mjweather.weather.window;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradenix.tool.log.MJLogger;

public class WindowDataManager {

    WindowDataDBHelper dbHelper;

	public WindowDataManager(Context context) {
		dbHelper = new WindowDataDBHelper(context);
	}

	public long getLastAbnormalShowTime(int cityid, int abnormalId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("LAST_ABNORMAL_WINDOW_SHOW", null, "abnormalId=? and cityId=?",
					new String[]{String.valueOf(abnormalId), String.valueOf(cityid)}, null, null, null);
			// Takes the first matching row. With no row, or after any exception, the method
			// returns 0.
			if (cursor.moveToFirst()) {
				return cursor.getLong(cursor.getColumnIndex("time"));
			}
		} catch (Exception e) {
			MJLogger.e("WindowDataManager", e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
            dbHelper.close();
		}
		return 0;
	}

	public boolean saveLastAbnormalShowTime(int cityid, int abnormalId, long time) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("abnormalId", abnormalId);
			values.put("time", time);
			values.put("cityId",cityid);
			// Updates the row for this city and abnormal id first, and inserts only when the
			// update touched none, so each pair keeps a single row when written only through here.
			int effect = db.update("LAST_ABNORMAL_WINDOW_SHOW", values, "abnormalId=? and cityId=?",
					new String[]{String.valueOf(abnormalId),String.valueOf(cityid)});
			if (effect == 0) {
				effect = (int) db.insert("LAST_ABNORMAL_WINDOW_SHOW", null, values);
			}
			return effect != 0 ? true : false;
		} catch (Exception e) {
			MJLogger.e("WindowDataManager", e);
		} finally {
			if (db != null)
				db.close();
            dbHelper.close();
		}
		// Reached only when an exception was caught and logged.
		return false;
	}
}

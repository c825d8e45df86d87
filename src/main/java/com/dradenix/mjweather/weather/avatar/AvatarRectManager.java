/*
 * Stores and reads one avatar rectangle per key in the AVATAR_RECT table through
 * AvatarRectDBHelper. Each call opens the database, does its work and closes both the database and
 * the helper in finally, so no connection is kept between calls. Any exception is logged rather
 * than thrown.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradenix.tool.log.MJLogger;

public class AvatarRectManager {
    private AvatarRectDBHelper dbHelper;

    AvatarRectManager(Context context) {
        dbHelper = new AvatarRectDBHelper(context);
    }

    /**
     * Upserts the rectangle: it first updates the row whose md5 column equals adUniId and inserts
     * only when no row changed. Returns false for a null rect or on an exception, otherwise true
     * when the update or insert gives a nonzero result.
     */
    boolean saveRect( String adUniId, AdRect rect) {
        if (rect == null) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("md5", adUniId);
            cv.put("left", rect.left);
            cv.put("top", rect.top);
            cv.put("right", rect.right);
            cv.put("bottom", rect.bottom);

            int count = db.update("AVATAR_RECT", cv, "md5=?", new String[]{adUniId});
            //没有更新成功,则插入
            if (count == 0) {
                // insert returns the new row id, cast to int so the same nonzero check serves both
                // paths.
                count = (int) db.insert("AVATAR_RECT", null, cv);
            }
            return count != 0;
        } catch (Exception e) {
            MJLogger.e("AvatarRectManager", e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
                dbHelper.close();
            } catch (Exception e) {
                MJLogger.e("AvatarRectManager", e);
            }
        }
        return false;
    }

    /**
     * Reads only the first row matching adUniId. Returns null when no row matches or the query
     * throws.
     */
    AdRect queryRect( String adUniId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        AdRect result = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("AVATAR_RECT", null, "md5=?", new String[]{adUniId}, null, null, null);
            if (cursor.moveToFirst()) {
                result = new AdRect();
                result.left = cursor.getInt(cursor.getColumnIndex("left"));
                result.right = cursor.getInt(cursor.getColumnIndex("right"));
                result.top = cursor.getInt(cursor.getColumnIndex("top"));
                result.bottom = cursor.getInt(cursor.getColumnIndex("bottom"));
            }
        } catch (Exception e) {
            MJLogger.e("AvatarRectManager", e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                dbHelper.close();
            } catch (Exception e) {
                MJLogger.e("AvatarRectManager", e);
            }
        }
        return result;
    }
}

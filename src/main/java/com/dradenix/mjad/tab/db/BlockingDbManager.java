/*
 * Keeps two per-user flags in the blocking table: setLiveview and setMe write 1 into one column
 * for a user id, and isLiveview reads liveview back. Each method opens its own database, logs and
 * swallows exceptions, and closes both the database and the helper in finally, so calls need no
 * set-up or order.
 */
package com.dradenix.mjad.tab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradenix.tool.log.MJLogger;

public class BlockingDbManager {
    private BlockingDbHelper dbHelper;
    private static final String TAG = BlockingDbManager.class.getSimpleName();

    public BlockingDbManager(Context context) {
        dbHelper = new BlockingDbHelper(context);
    }

    /**
     * Returns true only when a row for userId exists and its liveview value is above zero; a
     * missing row, a NULL value (read as 0) or any exception yields false.
     */
    public boolean isLiveview(long userId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int flag = 0;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("blocking", null, "id=?", new String[]{String.valueOf(userId)}, null, null, null);
            // The body returns on its first pass, so only the first matching row is read; the
            // finally block still closes the cursor and database after that return.
            while (cursor.moveToFirst()) {
                flag = cursor.getInt(cursor.getColumnIndex("liveview"));
                if (flag > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            dbHelper.close();
        }
        return false;
    }

    public void setLiveview(long userId) {
        String sql = "id=?";
        String[] args = new String[]{String.valueOf(userId)};
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("liveview", 1);
            contentValues.put("id", userId);
            // Update first so an existing row keeps its me value, and insert only when no row
            // matched; e.g. on an empty table setLiveview(42) updates 0 rows, then inserts id=42,
            // liveview=1, me NULL, and a later setMe(42) updates that row and leaves liveview at
            // 1.
            int update = db.update("blocking", contentValues, sql, args);
            if (update == 0) {
                db.insert("blocking", null, contentValues);
            }
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
            dbHelper.close();
        }

    }

    public void setMe(long userId) {
        String sql = "id=?";
        String[] args = new String[]{String.valueOf(userId)};
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("me", 1);
            contentValues.put("id", userId);
            int update = db.update("blocking", contentValues, sql, args);
            if (update == 0) {
                db.insert("blocking", null, contentValues);
            }
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
            dbHelper.close();
        }

    }
}

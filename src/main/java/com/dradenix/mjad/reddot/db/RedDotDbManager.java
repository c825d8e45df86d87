/*
 * Stores red dot ad records in the RedDotAdInfo SQLite table, keyed by a position value, through a
 * helper created once in the constructor. Each method opens a database from the helper, wraps
 * writes in a transaction, and closes both the database and the helper in its finally block, so no
 * connection is held between calls. Exceptions are logged and swallowed: a failed write leaves the
 * table as it was, and the query returns whatever it had built so far. saveDot and queryByPosition
 * are synchronized on the manager; markClickedByPosition is not.
 */
package com.dradenix.mjad.reddot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.mjad.base.BaseDbManger;
import com.dradenix.mjad.reddot.data.AdRedDot;
import com.dradenix.tool.log.MJLogger;

/**
 * 红点广告表的管理类
 */

public class RedDotDbManager extends BaseDbManger<AdRedDot> {

    private RedDotDbHelper dbHelper;

    public RedDotDbManager() {
        dbHelper = new RedDotDbHelper();
    }

    /**
     * 保存单个红点
     *
     * @param redDot
     * @param tabId
     */
    public synchronized void saveDot(AdRedDot redDot, int tabId) {
        if (redDot == null) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            if (database == null) {
                return;
            }
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // The tab id becomes the row's positionValue, the column that markClickedByPosition
            // and queryByPosition filter on.
            values.put("positionValue", tabId);
            values.put("redDotId", redDot.redDotId);
            values.put("end_time", redDot.endTime);
            // The flag is written as the text "1" or "0"; queryByPosition reads it with getInt, so
            // "1" comes back as 1 and maps to clicked true.
            values.put("isClickValue", redDot.clicked ? "1" : "0");
            // replace inserts the row, or first deletes any row it conflicts with under the
            // table's unique constraints, so saving again for the same key overwrites rather than
            // duplicates.
            database.replace("RedDotAdInfo", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            MJLogger.e("RedDotDbManager", e);
        } finally {
            // endTransaction without a prior setTransactionSuccessful rolls back, so an exception
            // after beginTransaction leaves the table unchanged.
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Exception e) {
                    MJLogger.e("RedDotDbManager", e);
                }
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * 标记红点被点击
     *
     * @param position
     */
    public void markClickedByPosition(int position) {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            if (database == null) {
                return;
            }
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // Stored as the integer 1 here, unlike the text "1" in saveDot; both read back as
            // clicked true.
            values.put("isClickValue", 1);
            // Marks every row with this position as clicked; if no row matches, nothing changes
            // and no error is raised.
            database.update("RedDotAdInfo", values,
                    "positionValue=" + position, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            MJLogger.e("RedDotDbManager", e);
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Exception e) {
                    MJLogger.e("RedDotDbManager", e);
                }
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    public synchronized AdRedDot queryByPosition(int position) {
        if (dbHelper == null) {
            return null;
        }
        SQLiteDatabase database = null;
        AdRedDot dot = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            if (database != null) {
                // The empty dot is created before the query, so a position with no row yields a
                // dot with id 0, clicked false and endTime 0 rather than null; null comes back
                // only when the helper is missing, no database is returned, or opening it throws.
                dot = new AdRedDot();
                String sql = "SELECT * FROM RedDotAdInfo where positionValue=" + position;
                cursor = database.rawQuery(sql, null);
                // 只读取第一条有效记录
                while (cursor.moveToNext()) {
                    if (!cursor.isClosed()) {
                        MJLogger.debug("sea", "sea AdRedDotStat names:"
                                + cursor.getColumnNames()[0]);
                        dot.redDotId = cursor.getInt(cursor.getColumnIndex
                                ("redDotId"));
                        int tmp = cursor.getInt(cursor.getColumnIndex
                                ("isClickValue"));
                        // Any non-zero value counts as clicked, e.g. 1 gives true and 0 gives
                        // false.
                        dot.clicked = (tmp != 0) ? true : false;
                        dot.endTime = cursor.getLong(cursor.getColumnIndex
                                ("end_time"));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("RedDotDbManager", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
            if (dbHelper != null)
                dbHelper.close();
        }
        return dot;
    }
}

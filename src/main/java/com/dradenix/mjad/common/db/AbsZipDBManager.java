/*
 * Stores AdDynamicExpiration records, each an expireKey with a lastEndTime, in the table of the
 * helper a subclass supplies, with expireKey kept in the mdPsw column. Each public method opens
 * the database itself and runs its writes in one transaction. In finally it ends the transaction
 * and closes both the database and the helper, so no connection is held between calls. Failures
 * are logged and swallowed: writes roll back, and queryAll returns whatever rows it had already
 * collected.
 */
package com.dradenix.mjad.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradenix.mjad.base.BaseDbManger;
import com.dradenix.mjad.common.data.AdDynamicExpiration;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsZipDBManager extends BaseDbManger<AdDynamicExpiration> {

    /**
     * This runs during field initialisation, so createDbHelper is called before any subclass
     * constructor body; implementations must not depend on subclass state.
     */
    private AbsZipDBHelper dbHelper = createDbHelper();

    protected abstract AbsZipDBHelper createDbHelper();

    public void deleteByMdPsw(String mdPsw) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (null != db) {
                db.beginTransaction();
                // Removes every row whose mdPsw equals the argument; when no row matches, nothing
                // changes and the transaction still commits.
                String sql = "DELETE FROM " + dbHelper.tableName() + " WHERE mdPsw=?;";
                db.execSQL(sql, new Object[]{mdPsw});
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            MJLogger.e("AbsZipDBManager", e);
        } finally {
            if (null != db) {
                db.endTransaction();
                db.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Returns an empty list, never null, when the table is empty or the database cannot be opened.
     */
    public List<AdDynamicExpiration> queryAll() {
        List<AdDynamicExpiration> dataList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (null != db) {
                String sql = "SELECT * FROM " + dbHelper.tableName() + ";";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    if (cursor != null && !cursor.isClosed()) {
                        AdDynamicExpiration info = new AdDynamicExpiration();
                        info.expireKey = cursor.getString(cursor.getColumnIndex("mdPsw"));
                        info.lastEndTime = cursor.getLong(cursor.getColumnIndex("lastEndTime"));
                        dataList.add(info);
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("DynamicDbManager", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
            dbHelper.close();
        }
        return dataList;
    }

    /**
     * A null info is ignored; otherwise it is wrapped in a one-element list so it goes through the
     * same single-transaction path in saveAll.
     */
    public void saveExpiration(AdDynamicExpiration info) {
        if (info == null) {
            return;
        }
        List<AdDynamicExpiration> list = new ArrayList<>();
        list.add(info);
        saveAll(list);
    }

    public void saveAll(List<AdDynamicExpiration> expirations) {
        if (expirations == null || expirations.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                return;
            }
            // One transaction covers the whole list, so an exception on any item also rolls back
            // the items before it.
            db.beginTransaction();
            for (AdDynamicExpiration expiration : expirations) {
                ContentValues cv = new ContentValues();
                cv.put("mdPsw", expiration.expireKey);
                cv.put("lastEndTime", expiration.lastEndTime);
                // Deleting by key first keeps one row per key, because the table created by
                // AbsZipDBHelper has no unique constraint for CONFLICT_REPLACE to act on. Saving
                // key A twice in one list leaves only the later value.
                db.execSQL("DELETE FROM " + dbHelper.tableName() + " WHERE mdPsw=?;", new Object[]{expiration.expireKey});
                db.insertWithOnConflict(dbHelper.tableName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            //标记任务完成,后续即可提交事务了
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MJLogger.e("DynamicFileEndTimeDbManager", e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            dbHelper.close();
        }
    }

    public void updateLastEndTime(String expireKey, long endTime) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (null != db) {
                db.beginTransaction();
                // endTime is written into the SQL text while the key is bound; when no row has
                // that key nothing is created, so saveAll must have stored the key first.
                String sql = "UPDATE " + dbHelper.tableName() + " SET " +
                        "lastEndTime" + "=" + endTime +
                        " WHERE " +
                        "mdPsw" + "=?" +
                        ";";
                db.execSQL(sql, new Object[]{expireKey});
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            MJLogger.e("AbsZipDBManager", e);
        } finally {
            if (null != db) {
                db.endTransaction();
                db.close();
            }
            dbHelper.close();
        }

    }

}

/*
 * Keeps a lastEndTime per mdPsw in the VideoLastEndTime table and maps rows to and from
 * AdVedioExpiration. insert wraps one item and delegates to insertAll, and queryAll calls
 * queryByField with no filter. Every public method is synchronized on the instance, catches and
 * logs Exception, and closes the database and the helper in finally.
 */
package com.dradenix.mjad.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradenix.mjad.base.BaseDbManger;
import com.dradenix.mjad.common.data.AdVedioExpiration;
import com.dradenix.mjad.common.data.BaseExpiration;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

public class VideoFileEndTimeDbManager extends BaseDbManger<AdVedioExpiration> {
    private AdBannerVideoDBHelper dbHelper;

    public VideoFileEndTimeDbManager() {
        this.dbHelper = new AdBannerVideoDBHelper();
    }

    public synchronized void insert(AdVedioExpiration expiration) {
        if(expiration==null){
            return;
        }
        List<AdVedioExpiration> list = new ArrayList<>();
        list.add(expiration);
        insertAll(list);
    }

    public synchronized void insertAll(List<AdVedioExpiration> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        SQLiteDatabase db= null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();

                // A row that conflicts with an existing one under the table's constraints replaces
                // it instead of aborting the batch.
                for (AdVedioExpiration expiration: list) {
                    ContentValues params = new ContentValues();
                    params.put("mdPsw",expiration.mdPsw);
                    params.put("lastEndTime",expiration.lastEndTime);

                    db.insertWithOnConflict("VideoLastEndTime", null, params, SQLiteDatabase.CONFLICT_REPLACE);
                }

                // This line is reached only if no insert threw. endTransaction in finally then
                // commits, and after an exception it rolls back the whole list.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            MJLogger.e("VideoFileEndTimeDbManager", e);
        }finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if(dbHelper!= null){
                dbHelper.close();
            }
        }
    }

    public synchronized void deleteByPsw(String psw) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                String sql = "DELETE FROM VideoLastEndTime WHERE mdPsw=?;";
                // psw is bound as an argument. A null psw binds NULL, and mdPsw=NULL matches no
                // row, so nothing is deleted.
                db.execSQL(sql, new Object[]{psw});

                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            MJLogger.e("VideoFileEndTimeDbManag", e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    public synchronized List<AdVedioExpiration> queryAll() {
        return queryByField(null, null);
    }

    public synchronized List<AdVedioExpiration> queryByField(String field, String value) {
        SQLiteDatabase db= null;
        Cursor cursor = null;
        List<AdVedioExpiration> resList = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null) {
                String where = "";
                String[] args = null;
                // The filter applies only when both field and value are non-empty; otherwise all
                // rows are returned. Only value is bound, while field goes into the SQL text as
                // given. For ("mdPsw", "a1") the query is SELECT * FROM VideoLastEndTime WHERE
                // mdPsw=? ; with args {"a1"}.
                if (!TextUtils.isEmpty(field) && !TextUtils.isEmpty(value)) {
                    where = " WHERE " + field + "=? ";
                    args = new String[]{value};
                }

                String sql = "SELECT * FROM VideoLastEndTime" + where + ";";
                cursor = db.rawQuery(sql, args);

                // Each row becomes a new AdVedioExpiration. If an exception occurs midway, the
                // rows read so far are still returned, and the result is an empty list rather than
                // null when nothing matches.
                while (cursor.moveToNext()) {
                    if (cursor != null && !cursor.isClosed()) {
                        BaseExpiration expiration = new AdVedioExpiration();
                        expiration.mdPsw = cursor.getString(cursor.getColumnIndex("mdPsw"));
                        expiration.lastEndTime = cursor.getLong(cursor.getColumnIndex("lastEndTime"));

                        resList.add((AdVedioExpiration) expiration);
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("AdBannerVideoDBManager", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return resList;
    }
}

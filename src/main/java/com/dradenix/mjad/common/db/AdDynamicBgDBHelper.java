/*
 * Creates and versions the DynamicInfo table of mdPsw and lastEndTime in adDynamicBg.db. This is
 * the same file name, version and schema that AdBackgroundDBHelper produces through
 * AbsZipDBHelper. Any version change drops the table and recreates it empty; a failed downgrade is
 * only logged, while upgrade errors propagate to the caller that opened the database.
 */
package com.dradenix.mjad.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

public class AdDynamicBgDBHelper extends SQLiteOpenHelper {

    public AdDynamicBgDBHelper() {
        super(AppDelegate.getAppContext(), "adDynamicBg.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + "DynamicInfo" + "(" +
                "mdPsw" + " TEXT, " +
                "lastEndTime" + " INTEGER);";
        db.execSQL(sql);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            MJLogger.i("addb", "onDowngrade: -------------------------");
            try {
                // The drop must come before onCreate, because CREATE TABLE IF NOT EXISTS would
                // otherwise leave the old table as it is.
                String sql = "DROP TABLE IF EXISTS " + "DynamicInfo" + ";";
                db.execSQL(sql);
                onCreate(db);
            } catch (Exception e) {
                MJLogger.e("addb", e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            String sql = "DROP TABLE IF EXISTS " + "DynamicInfo" + ";";
            db.execSQL(sql);
            onCreate(db);
        }
    }
}

/*
 * Gives each subclass one SQLite table of mdPsw text and lastEndTime integer columns, in its own
 * database file, under the name returned by tableName(). Any version change, up or down, drops
 * that table and recreates it empty, so stored rows do not survive a version change.
 */
package com.dradenix.mjad.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

public abstract class AbsZipDBHelper extends SQLiteOpenHelper {

    public AbsZipDBHelper(String DATABASE_NAME, int newVersion) {
        super(AppDelegate.getAppContext(), DATABASE_NAME, null, newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName() + "(" +
                "mdPsw TEXT, " +
                "lastEndTime INTEGER);";
        db.execSQL(sql);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            MJLogger.i("addb", "onDowngrade: -------------------------");
            try {
                // Errors here are logged and swallowed, unlike in onUpgrade, where a failed drop
                // propagates to whoever opened the database.
                db.execSQL("DROP TABLE IF EXISTS " + tableName() + ";");
                onCreate(db);
            } catch (Exception e) {
                MJLogger.e("addb", e);
            }
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            String sql = "DROP TABLE IF EXISTS " + tableName() + ";";
            db.execSQL(sql);
            onCreate(db);
        }
    }

    public abstract String tableName();

}

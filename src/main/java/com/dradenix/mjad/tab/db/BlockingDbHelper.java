/*
 * Creates the SQLite file holding one row per id with two integer flags, liveview and me, which
 * BlockingDbManager reads and sets.
 */
package com.dradenix.mjad.tab.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BlockingDbHelper extends SQLiteOpenHelper {

    public BlockingDbHelper(Context context) {
        super(context, "blocking.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS blocking(");
        builder.append("id integer PRIMARY KEY AUTOINCREMENT NOT NULL, ");
        builder.append("liveview integer, ");
        builder.append("me integer)");
        db.execSQL(builder.toString());
    }

    /**
     * The helper is fixed at version 1 and this body is empty, so a version change would leave the
     * existing table and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

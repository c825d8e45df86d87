/*
 * Opens the SQLite file that caches the bottom-tab ad record in table TabAdInfo, with the caller
 * choosing file name and version; TabDbManager passes "mjtabad.db" and 1.
 */
package com.dradenix.mjad.tab.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TabDbHelper extends SQLiteOpenHelper {


    /**
     * 声明
     *
     * @param context       构造
     * @param name          数据库名字
     * @param factory       游标工厂
     * @param databaseVersion 版本号
     */
    public TabDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, name, factory, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS TabAdInfo(");
        // id is a plain INTEGER with no primary key or unique constraint, so the table itself does
        // not limit how many rows share an id.
        builder.append("id INTEGER, ");
        // The eight tab image columns hold Gson JSON text written by TabDbManager, while showUrl
        // and showParams hold raw strings.
        builder.append("tabTop TEXT, ");
        builder.append("tabBottom TEXT, ");
        builder.append("tabHome TEXT, ");
        builder.append("tabLive TEXT, ");
        builder.append("tabMy TEXT, ");
        builder.append("tabHomeSelect TEXT, ");
        builder.append("tabLiveSelect TEXT, ");
        builder.append("tabMySelect TEXT, ");
        builder.append("showUrl TEXT, ");
        builder.append("showParams TEXT");
        builder.append(");");
        sqLiteDatabase.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // On an upgrade the table is dropped and rebuilt empty, so cached ad data is discarded,
        // not migrated; constructing with version 2 over a version 1 file leaves TabAdInfo with no
        // rows.
        if (oldVersion != newVersion) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TabAdInfo;");
            onCreate(sqLiteDatabase);
        }
    }
}

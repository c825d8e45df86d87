/*
 * Owns the local splash ad database mjsplashad.db at schema version 12 with a single SplashAdInfo
 * table. Any version change, up or down, drops and recreates that table, discarding cached splash
 * rows rather than migrating them; an upgrade also deletes the separate mjad.db database.
 */
package com.dradenix.mjad.splash.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

/**
 * 开屏数据库
 */
public class SplashDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
     * the cached splash table.
     */
    private static final int DATABASE_VERSION = 12;


    public SplashDbHelper() {
        // Uses the application context from AppDelegate, so callers build the helper without
        // passing a context.
        super(AppDelegate.getAppContext(), "mjsplashad.db", null, DATABASE_VERSION);
    }


    /**
     * Also called after each drop in onUpgrade and onDowngrade; IF NOT EXISTS keeps a repeat call
     * from failing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //开屏
        db.execSQL("CREATE TABLE IF NOT EXISTS SplashAdInfo(" +
                "id INTEGER PRIMARY KEY, showTime INTEGER, clickArea TEXT, imageUrl TEXT, imageId INTEGER, width INTEGER, height INTEGER," +
                " addCoordinate INTEGER, startTime INTEGER, endTime INTEGER, type INTEGER, showType INTEGER, clickUrl TEXT, filePath TEXT, closeStaticsUrl TEXT,"
                + " showStaticsUrl TEXT, clickStaticsUrl TEXT, adClickParams TEXT, adShowParams TEXT, mdPsw TEXT, splashShowType INTEGER, pageType INTEGER," +
                " appStar INTEGER, desc TEXT, isShowAdSign INTEGER, openType INTEGER, sdkType INTEGER, session_id TEXT, locationRuleType INTEGER," +
                " advertiser TEXT, conversionUrl TEXT, adStatDownStartUrl TEXT, adStatDownFinishUrl TEXT, adStatInstallFinishUrl TEXT," +
                " adStatDownStartParams TEXT, adStatDownFinishParams TEXT, adStatInstallFinishParams TEXT, miniProgramUserName TEXT," +
                " miniProgramPath TEXT, miniProgramType INTEGER, logoUrl TEXT, logoImageId INTEGER, logoWidth INTEGER, logoHeight INTEGER," +
                " isShowLogo INTEGER, locationInfos TEXT);");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            MJLogger.info("addb", "onDowngrade: -------------------------");
            // Failures while rebuilding are logged rather than thrown, unlike in onUpgrade.
            try {
                db.execSQL("DROP TABLE IF EXISTS SplashAdInfo;");
                onCreate(db);
            } catch (Exception e) {
                MJLogger.e("addb", e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS SplashAdInfo;");
            onCreate(db);
            //删除mjad的db
            boolean isSucess = AppDelegate.getAppContext().deleteDatabase("mjad.db");
            if (isSucess) {
                MJLogger.debug("sea", "sea mjad.db deleteDatabase scuess");
            } else {
                MJLogger.debug("sea", "sea mjad.db deleteDatabase fail");
            }

        }
    }
}

/*
 * Owns adBannerVideo.db at version 1, which holds two tables. BannerAdInfo keeps one row of
 * display, tracking and media fields per banner video ad, and VideoLastEndTime keeps pairs of
 * mdPsw and lastEndTime. Creation uses IF NOT EXISTS, so it can run again after the drops. Any
 * version change drops both tables and recreates them empty, which discards all saved ads.
 */
package com.dradenix.mjad.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

/**
 * Banner 视频广告 存表
 */

public class AdBannerVideoDBHelper extends SQLiteOpenHelper {
    public AdBannerVideoDBHelper() {
        super(AppDelegate.getAppContext(), "adBannerVideo.db", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or unique constraint is declared; the mdPsw column receives the ad's
        // videoMd5 and is the key deleteByMdPsw matches on.
        String sql1 = "CREATE TABLE IF NOT EXISTS " + "BannerAdInfo" + "(" +
                "id" + " INTEGER, " +
                "videoNetUrl" + " INTEGER, " +
                "videoWidth" + " TEXT, " +
                "videoHeight" + " TEXT, " +
                "adPositionState" + " TEXT, " +
                "videoFilePath" + " TEXT, " +
                "imageUrl" + " TEXT, " +
                "imageId" + " INTEGER, " +
                "width" + " INTEGER, " +
                "height" + " INTEGER, " +
                "startTime" + " INTEGER, " +
                "endTime" + " INTEGER, " +
                "type" + " INTEGER, " +
                "showType" + " INTEGER, " +
                "clickUrl" + " TEXT, " +
                "filePath" + " TEXT, " +
                "closeStaticsUrl" + " TEXT, " +
                "showStaticsUrl" + " TEXT, " +
                "clickStaticsUrl" + " TEXT, " +
                "adClickParams" + " TEXT, " +
                "adShowParams" + " TEXT, " +
                "mdPsw" + " TEXT);";
        db.execSQL(sql1);

        // VideoLastEndTime uses the same two-column layout as the tables created by
        // AbsZipDBHelper.
        String sql2 = "CREATE TABLE IF NOT EXISTS " + "VideoLastEndTime" + "(" +
                "mdPsw" + " TEXT, " +
                "lastEndTime" + " INTEGER);";
        db.execSQL(sql2);

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            MJLogger.i("addb", "onDowngrade: -------------------------");
            try {
                // Both tables are dropped before onCreate, so neither keeps its rows or its old
                // layout; a failure here is only logged.
                String sql = "DROP TABLE IF EXISTS " + "BannerAdInfo" + ";";
                db.execSQL(sql);

                String sql2 = "DROP TABLE IF EXISTS " + "VideoLastEndTime" + ";";
                db.execSQL(sql2);
                onCreate(db);
            } catch (Exception e) {
                MJLogger.e("addb", e);
            }

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            String sql = "DROP TABLE IF EXISTS " + "BannerAdInfo" + ";";
            db.execSQL(sql);

            String sql2 = "DROP TABLE IF EXISTS " + "VideoLastEndTime" + ";";
            db.execSQL(sql2);

            onCreate(db);
        }
    }
}

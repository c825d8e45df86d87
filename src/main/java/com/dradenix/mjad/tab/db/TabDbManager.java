/*
 * Stores and restores the bottom-tab ad (AdTab) in TabAdInfo: saveTab turns each image field into
 * a Gson JSON string and inserts a row, loadTab reads rows back through parseImageInfo, and
 * clearTab deletes them all. The public methods are synchronized on the manager instance, so calls
 * on one instance run one at a time. Each opens the database, closes it and the helper in finally,
 * and logs rather than throws on failure.
 */
package com.dradenix.mjad.tab.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradenix.mjad.base.BaseDbManger;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.tab.data.AdTab;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

/**
 * 保存底部tab广告信息的数据库操作类
 */
public class TabDbManager extends BaseDbManger<AdTab> {
    private TabDbHelper dbHelper;

    public TabDbManager() {
        dbHelper = new TabDbHelper(AppDelegate.getAppContext(), "mjtabad.db", null, 1);
    }

    /**
     * A null adTab is ignored. The insert runs in a transaction, so if anything throws before
     * setTransactionSuccessful, endTransaction in finally rolls the row back.
     */
    public synchronized void saveTab(AdTab adTab) {
        if (adTab == null) {
            return;
        }

        SQLiteDatabase database = null;

        try {
            Gson gson = new Gson();
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", adTab.id);
            // Gson writes a null image field as the text "null", which parseImageInfo turns back
            // into null on load.
            contentValues.put("tabTop", gson.toJson(adTab.tabTop));
            contentValues.put("tabBottom", gson.toJson(adTab.tabBottom));
            contentValues.put("tabHome", gson.toJson(adTab.tabHome));
            contentValues.put("tabLive", gson.toJson(adTab.tabLive));
            contentValues.put("tabMy", gson.toJson(adTab.tabMy));
            contentValues.put("tabHomeSelect", gson.toJson(adTab.tabHomeSelect));
            contentValues.put("tabLiveSelect", gson.toJson(adTab.tabLiveSelect));
            contentValues.put("tabMySelect", gson.toJson(adTab.tabMySelect));
            contentValues.put("showUrl", adTab.showStaticsUrl);
            contentValues.put("showParams", adTab.adShowParams);
            // With no unique constraint on id in TabDbHelper's schema, each call adds a row, and
            // loadTab returns the last one it reads.
            database.insertWithOnConflict("TabAdInfo", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            MJLogger.e("TabDbManager", e);
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Returns null when the table is empty or opening fails. Each pass builds a fresh AdTab and
     * overwrites the previous one, so with several rows the last row in cursor order is returned.
     */
    @SuppressLint("Range")
    public synchronized AdTab loadTab() {
        AdTab adTab = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery("SELECT * FROM TabAdInfo;", null);
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                if (cursor == null || cursor.isClosed()) {
                    continue;
                }
                adTab = new AdTab();
                adTab.id = cursor.getLong(cursor.getColumnIndex("id"));
                adTab.tabTop = parseImageInfo(cursor.getString(cursor.getColumnIndex("tabTop")), gson);
                adTab.tabBottom = parseImageInfo(cursor.getString(cursor.getColumnIndex("tabBottom")), gson);
                adTab.tabHome = parseImageInfo(cursor.getString(cursor.getColumnIndex("tabHome")), gson);
                adTab.tabLive = parseImageInfo(cursor.getString(cursor.getColumnIndex("tabLive")), gson);
                adTab.tabMy = parseImageInfo(cursor.getString(cursor.getColumnIndex("tabMy")), gson);
                adTab.tabHomeSelect = parseImageInfo(cursor.getString(cursor.getColumnIndex("tabHomeSelect")), gson);
                adTab.tabLiveSelect = parseImageInfo(cursor.getString(cursor.getColumnIndex("tabLiveSelect")), gson);
                adTab.tabMySelect = parseImageInfo(cursor.getString(cursor.getColumnIndex("tabMySelect")), gson);
                adTab.showStaticsUrl = cursor.getString(cursor.getColumnIndex("showUrl"));
                adTab.adShowParams = cursor.getString(cursor.getColumnIndex("showParams"));
            }
        } catch (Exception e) {
            // If a column's JSON is malformed, Gson's exception lands here and the AdTab already
            // begun is returned with later fields unset.
            MJLogger.e("TabDbManager", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return adTab;
    }

    /**
     * Deletes every row inside a transaction, so a later loadTab returns null until saveTab runs
     * again.
     */
    public synchronized void clearTab() {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            database.execSQL("DELETE FROM TabAdInfo;");
            database.setTransactionSuccessful();
        } catch (Exception e) {
            MJLogger.e("TabDbManager", e);
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Returns null for a null or empty string; otherwise Gson parses it, so the stored text "null"
     * also yields null. Only ClassCastException is caught here; other parse errors reach the
     * caller's catch.
     */
    private AdImageInfo parseImageInfo(String str, Gson gson) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return gson.fromJson(str, new TypeToken<AdImageInfo>() {
            }.getType());
        } catch (ClassCastException e) {
            MJLogger.e("TabDbManager", e);
            return null;
        }
    }

}

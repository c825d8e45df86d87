/*
 * Each suit is turned into bytes with Java object serialization and stored as a BLOB keyed by id.
 * save and load do the work; the other get, save and update methods only delegate to them. Every
 * public operation is synchronized and closes the helper when done, so each call opens the
 * database afresh and two calls never overlap on it.
 */
package com.dradenix.mjad.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.mjad.avatar.data.AvatarSuitAdInfo;
import com.dradenix.tool.log.MJLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The avatar suit that an ad gave: stored serialized under an id (the callers use 0).
 */
public class AdSuitAvatrDBManager {
    private static final String TAG = "AdSuitAvatrDBManager";
    private static final String TABLE = "ADSUITAVATAR";
    private final SQLiteOpenHelper dbHelper;

    public AdSuitAvatrDBManager(Context context) {
        // Version 1 of adSuitAvatar.db; raising the version runs onUpgrade, which drops the stored
        // suit.
        dbHelper = new SQLiteOpenHelper(context, "adSuitAvatar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // id is the primary key, so replace in save overwrites the row with the same id
                // instead of adding another.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "(id INTEGER PRIMARY KEY, data BLOB);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE + ";");
                onCreate(db);
            }
        };
    }

    /**
     * A null info returns false without opening the database; any failure while serializing or
     * writing is logged and also gives false.
     */
    public synchronized boolean save(int id, AvatarSuitAdInfo info) {
        if (info == null) {
            return false;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(info);
            out.close();
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("data", bytes.toByteArray());
            // replace inserts or overwrites and returns -1 on failure, which becomes false here.
            return dbHelper.getWritableDatabase().replace(TABLE, null, values) != -1;
        } catch (Exception e) {
            MJLogger.e(TAG, e);
            return false;
        } finally {
            dbHelper.close();
        }
    }

    /**
     * The stored suit, or null when there is none or it can't be read.
     */
    public synchronized AvatarSuitAdInfo load() {
        Cursor cursor = null;
        try {
            // Rows are ordered by id and only the first is read, so if several ids were saved the
            // lowest one wins.
            cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{"data"}, null, null, null, null, "id");
            if (cursor.moveToFirst()) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                // A blob that no longer deserializes to AvatarSuitAdInfo, for example after the
                // class changed, throws, is logged, and ends as null.
                return (AvatarSuitAdInfo) in.readObject();
            }
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return null;
    }

    /**
     * Deletes every row, whatever its id; errors are logged and otherwise ignored.
     */
    public synchronized void clear() {
        try {
            dbHelper.getWritableDatabase().delete(TABLE, null, null);
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        } finally {
            dbHelper.close();
        }
    }

    public AvatarSuitAdInfo getSuitAdInfo() {
        return load();
    }

    public AvatarSuitAdInfo getAdSuitInfo() {
        return load();
    }

    public AvatarSuitAdInfo getSuitAvatarInfo() {
        return load();
    }

    public boolean saveSuitAdInfo(int id, AvatarSuitAdInfo info) {
        return save(id, info);
    }

    public boolean saveSuitAvatarInfo(int id, AvatarSuitAdInfo info) {
        return save(id, info);
    }

    /**
     * Same as save: replace both inserts and overwrites, so update needs no existing row.
     */
    public boolean updateSuitAdInfo(int id, AvatarSuitAdInfo info) {
        return save(id, info);
    }
}

/*
 * Stores one AvatarInfo as a Java-serialized blob in the data column of the LASTAVATAR table. save
 * turns the object into bytes and writes them, load deserializes the first row, and clear empties
 * the table. Each call opens its own handle and closes it and the helper in finally, so the calls
 * can come in any order.
 */
package com.dradenix.mjad.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.tool.log.MJLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 最近一次Avatar信息的存取
 */
public class LastAvatrDBManager {
    private static final String TAG = "LastAvatrDBManager";
    /**
     * Used by all three methods and closed at the end of every call, so each call gets a fresh
     * database from getWritableDatabase or getReadableDatabase.
     */
    private LastAvatarDBHelper   dbHelper;

    public LastAvatrDBManager(Context context) {
        dbHelper = new LastAvatarDBHelper(context);
    }

    /**
     * 序列化存入Avatar信息，已有记录时更新，否则插入
     */
    public boolean save(AvatarInfo info) {
        SQLiteDatabase db = null;
        boolean saved = false;
        ByteArrayOutputStream byteOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteOutputStream);
            // Serialization runs before the database opens. An IOException such as
            // NotSerializableException is caught below, and save returns false without touching
            // the table.
            objectOutputStream.writeObject(info);
            objectOutputStream.flush();
            db = dbHelper.getWritableDatabase();
            long rowId;
            ContentValues values = new ContentValues();
            values.put("data", byteOutputStream.toByteArray());
            // The null where clause updates every row, and insert runs only when count is 0 (an
            // empty table), so the table acts as a single slot that is overwritten in place.
            int count = db.update("LASTAVATAR", values, null, null);
            if (count == 0) {
                rowId = db.insert("LASTAVATAR", null, values);
            } else {
                return true;
            }
            // insert returns -1 on failure, which leaves saved false and makes save report failure.
            if ((int) rowId != -1) {
                return true;
            }
        } catch (IOException e) {
            MJLogger.e(TAG, e);
        } finally {
            try {
                if (byteOutputStream != null) {
                    byteOutputStream.close();
                }
            } catch (IOException e) {
                MJLogger.e(TAG, e);
            }
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException e) {
                MJLogger.e(TAG, e);
            }
            if (db != null) {
                db.close();
            }
            // SQLException from update or insert is not caught; it propagates after this cleanup.
            dbHelper.close();
        }

        return saved;
    }

    /**
     * Returns the AvatarInfo from the first row, or null when the table is empty or any step
     * fails.
     */
    public AvatarInfo load() {
        AvatarInfo info = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("LASTAVATAR", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("data");
                // These are the bytes written by save. ClassNotFoundException, or a
                // ClassCastException when the stored object is not an AvatarInfo, is logged and
                // leaves info null.
                byte[] bytes = cursor.getBlob(index);
                byteArrayInputStream = new ByteArrayInputStream(bytes);
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                info = (AvatarInfo) objectInputStream.readObject();
            }
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        } finally {
            try {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
            } catch (IOException e) {
                MJLogger.e(TAG, e);
            }
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException e) {
                MJLogger.e(TAG, e);
            }
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }

        return info;
    }

    public void clear() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The null where clause removes every row, so load returns null until the next save.
            // Failures are only logged.
            db.delete("LASTAVATAR", null, null);

        } catch (Exception e) {
            MJLogger.e(TAG, e);
        } finally {
            if (null != db){
                db.close();
            }
            dbHelper.close();
        }


    }
}

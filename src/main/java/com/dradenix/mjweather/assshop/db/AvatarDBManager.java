/*
 * Keeps avatar records in the SQLite table AvatarShop, with one row per id and a unique prefix.
 * Each public method is synchronized and opens the database through the shared helper. After doing
 * its work, it closes the database and the helper in finally, so no connection stays open between
 * calls. Reads map a row into AvatarInfo by column position, and saveAvatar inserts or updates by
 * id inside a transaction. Exceptions are logged and swallowed, so failed writes change nothing
 * and failed reads return null.
 */
package com.dradenix.mjweather.assshop.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.tool.log.MJLogger;

public class AvatarDBManager {
    private final static String TAG = AvatarDBManager.class.getSimpleName();
    /**
     * One helper is shared by all methods. It is closed at the end of every call and reopened by
     * the next getWritableDatabase or getReadableDatabase.
     */
    private final AvatarDBHelper dbHelper = new AvatarDBHelper();

    /**
     * Opens avatarShop.db at schema version 2 with the application context. It creates the table
     * on first open and migrates older databases in onUpgrade.
     */
    public class AvatarDBHelper extends SQLiteOpenHelper {

        public AvatarDBHelper() {
            super(MJApplication.sContext, "avatarShop.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order here must match the fixed indices 0 to 21 in readAvatarInfo,
            // because the reads use SELECT * and fetch by position.
            db.execSQL("CREATE TABLE IF NOT EXISTS AvatarShop"
                    + "(id INTEGER PRIMARY KEY NOT NULL, type INTEGER NOT NULL, name VARCHAR(50) NOT NULL, key VARCHAR(100), details VARCHAR(200), "
                    + "faceurl VARCHAR(200), bkurl VARCHAR(200), cardurl VARCHAR(200), durl VARCHAR(200), "
                    + "useNum INTEGER, isNew INTEGER, strartDate VARCHAR(100),  prefix VARCHAR(100) NOT NULL UNIQUE, "
                    + "endDate VARCHAR(100), cardValidTimeDetails VARCHAR(100), rankDetail INTEGER, updateTime INTEGER,"
                    + "sex INTEGER NOT NULL, voiceId INTEGER, trialUrl VARCHAR(200), voiceUrl VARCHAR(200), insertTime INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the move to version 2 is handled. The old table is renamed, recreated with all
            // 22 columns, copied across and dropped.
            if (newVersion == 2) {
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE AvatarShop RENAME TO temp_AvatarShop;");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AvatarShop"
                            + "(id INTEGER PRIMARY KEY NOT NULL, type INTEGER NOT NULL, name VARCHAR(50) NOT NULL, key VARCHAR(100), details VARCHAR(200), "
                            + "faceurl VARCHAR(200), bkurl VARCHAR(200), cardurl VARCHAR(200), durl VARCHAR(200), "
                            + "useNum INTEGER, isNew INTEGER, strartDate VARCHAR(100),  prefix VARCHAR(100) NOT NULL UNIQUE, "
                            + "endDate VARCHAR(100), cardValidTimeDetails VARCHAR(100), rankDetail INTEGER, updateTime INTEGER,"
                            + "sex INTEGER NOT NULL, voiceId INTEGER, trialUrl VARCHAR(200), voiceUrl VARCHAR(200), insertTime INTEGER);");
                    // sex, voiceId, trialUrl, voiceUrl and insertTime are not copied from the old
                    // table and are filled with empty strings instead.
                    db.execSQL("INSERT INTO AvatarShop (id,type,name,key,details,faceurl,bkurl,cardurl,durl,useNum,isNew,strartDate,prefix,endDate,cardValidTimeDetails,rankDetail,updateTime,sex,voiceId,trialUrl, voiceUrl,insertTime) "
                            + "SELECT id,type,name,key,details,faceurl,bkurl,cardurl,durl,useNum,isNew,strartDate,prefix,endDate,cardValidTimeDetails,rankDetail,updateTime,'','','', '','' "
                            + " FROM temp_AvatarShop;");
                    db.execSQL("DROP TABLE IF EXISTS temp_AvatarShop;");
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    MJLogger.logException(TAG, e);
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Needs a cursor from a SELECT * positioned on a row, and returns null for a null or closed
     * cursor. isNew is true only when the stored value is 1.
     */
    private AvatarInfo readAvatarInfo(Cursor cursor) {
        AvatarInfo AvatarInfo = null;
        if (cursor != null && !cursor.isClosed()) {
            AvatarInfo = new AvatarInfo();
            AvatarInfo.id = cursor.getInt(0);
            AvatarInfo.type = cursor.getInt(1);
            AvatarInfo.name = cursor.getString(2);
            AvatarInfo.key = cursor.getString(3);
            AvatarInfo.details = cursor.getString(4);
            AvatarInfo.faceurl = cursor.getString(5);
            AvatarInfo.bkurl = cursor.getString(6);
            AvatarInfo.cardurl = cursor.getString(7);
            AvatarInfo.durl = cursor.getString(8);
            AvatarInfo.useNum = cursor.getInt(9);
            AvatarInfo.isNew = (cursor.getInt(10) == 1);
            AvatarInfo.strartDate = cursor.getString(11);
            AvatarInfo.prefix = cursor.getString(12);
            AvatarInfo.endDate = cursor.getString(13);
            AvatarInfo.cardValidTimeDetails = cursor.getString(14);
            AvatarInfo.rankDetail = cursor.getInt(15);
            AvatarInfo.updateTime = cursor.getLong(16);
            AvatarInfo.sex = cursor.getInt(17);
            AvatarInfo.voiceId = cursor.getInt(18);
            AvatarInfo.trialUrl = cursor.getString(19);
            AvatarInfo.voiceUrl = cursor.getString(20);
            AvatarInfo.insertTime = cursor.getLong(21);
        }
        return AvatarInfo;
    }

    /**
     * Inserts or updates the row keyed by avatarInfo.id. A null argument does nothing.
     */
    public synchronized void saveAvatar(AvatarInfo avatarInfo) {
        if (avatarInfo == null) {
            return;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        // 更新数据库
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Run inside the transaction, so the existence check and the write that follows it
            // form one unit.
            cursor = db.rawQuery("SELECT id FROM AvatarShop WHERE id=?;", new String[]{String.valueOf(avatarInfo
                    .id)});
            // 确定存在此数据
            boolean hasInfo = cursor.moveToNext();
            // Both the UPDATE and the INSERT put id last, so one argument array fits either
            // statement.
            String sql = "UPDATE AvatarShop SET type=?, name=?, key=?, details=?, faceurl=?, bkurl=?, cardurl=?, durl=?,useNum=?, isNew=?, strartDate=?, prefix=?, endDate=?, cardValidTimeDetails=?, rankDetail=?, updateTime=?, sex=?, voiceId=?, trialUrl=?, voiceUrl=?, insertTime=? WHERE id=?;";
            if (!hasInfo) {
                sql = "INSERT INTO AvatarShop (type, name, key, details, faceurl, bkurl, cardurl, durl, useNum, isNew, strartDate, prefix, endDate, cardValidTimeDetails, rankDetail, updateTime, sex, voiceId, trialUrl, voiceUrl, insertTime, id) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            }
            // updateTime and insertTime both get the current time on every save, so an update also
            // overwrites insertTime. The object's own values for these two fields are ignored.
            db.execSQL(sql, new Object[]{avatarInfo.type, avatarInfo.name, avatarInfo.key, avatarInfo.details,
                    avatarInfo.faceurl, avatarInfo.bkurl, avatarInfo.cardurl, avatarInfo.durl,
                    avatarInfo.useNum, avatarInfo.isNew ? 1 : 0, avatarInfo.strartDate, avatarInfo.prefix,
                    avatarInfo.endDate, avatarInfo.cardValidTimeDetails, avatarInfo.rankDetail,
                    System.currentTimeMillis(), avatarInfo.sex, avatarInfo.voiceId, avatarInfo
                    .trialUrl, avatarInfo.voiceUrl, System.currentTimeMillis(), avatarInfo.id});
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            MJLogger.logException(TAG, ex);
        } finally {
            // Cleanup order: close any cursor still open, end the transaction (commit or
            // rollback), close the database, then the helper.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    MJLogger.logException(TAG, e);
                }
                db.close();
            }
            dbHelper.close();
        }
    }


    /**
     * Removes the row with this id. A missing id changes nothing, and errors are logged.
     */
    public synchronized void deleteAvatar(int id) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM AvatarShop WHERE id=?;", new String[]{String.valueOf(id)});
        } catch (Exception ex) {
            MJLogger.logException(TAG, ex);
        } finally {
            if (db != null) {
                db.close();
            }
            dbHelper.close();
        }
    }


    /**
     * 按id获取形象信息
     */
    public synchronized AvatarInfo getAvatarById(int id) {
        AvatarInfo avatar = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM AvatarShop WHERE id=?;", new String[]{String.valueOf(id)});
            // Returns null when no row has this id or when any step throws.
            if (cursor.moveToFirst()) {
                avatar = readAvatarInfo(cursor);
            }
        } catch (Exception ex) {
            MJLogger.logException(TAG, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            dbHelper.close();
        }
        return avatar;
    }

    /**
     * 按prefix获取形象信息
     */
    public synchronized AvatarInfo getAvatarByPrefix(String prefix) {
        AvatarInfo avatar = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // prefix is unique in the table, so at most one row matches.
            cursor = db.rawQuery("SELECT * FROM AvatarShop WHERE prefix=?;", new String[]{prefix});
            if (cursor.moveToFirst()) {
                avatar = readAvatarInfo(cursor);
            }
        } catch (Exception ex) {
            MJLogger.logException(TAG, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            dbHelper.close();
        }
        return avatar;
    }

}

/*
 * Persists scene entries of type SceneList.List.ChildList in the local_scene table of a SQLite
 * database opened through SceneDatabaseHelperV2, looked up by themeId. Each public method that
 * reaches the database takes the shared lock: the read lock for queries, the write lock for
 * changes. It then opens the database, runs one statement, and closes the cursor and database in
 * finally before unlocking. Exceptions are logged and swallowed, so callers get an empty or
 * partial list, null, false, or no change instead of an error. cursorToChildList and
 * toContentValues convert between rows and objects using the same column names.
 */
package com.dradenix.dorsaren.theme;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.http.scenestore.SceneList;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LocalSceneDAO {
    private static final String TAG = "LocalSceneDAO";
    private static final String LOCAL_SCENE_TABLE = "local_scene";
    private SceneDatabaseHelperV2 dbHelper;
    /**
     * Static, so every LocalSceneDAO instance in the process coordinates on one lock: queries may
     * run together, but a write excludes all queries and other writes.
     */
    private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public LocalSceneDAO(Context ctx) {
        dbHelper = new SceneDatabaseHelperV2(ctx);
    }
    @SuppressLint("Range")
    private SceneList.List.ChildList cursorToChildList(Cursor cursor){
        SceneList.List.ChildList childList = new SceneList.List.ChildList();
        childList.themeId = cursor.getString(cursor.getColumnIndex("themeId"));
        childList.backGroundId = cursor.getInt(cursor.getColumnIndex("backGroundId"));
        childList.backGroundName = cursor.getString(cursor.getColumnIndex("backGroundName"));
        childList.className = cursor.getString(cursor.getColumnIndex("className"));
        childList.lable = cursor.getString(cursor.getColumnIndex("lable"));
        childList.lableColor = cursor.getString(cursor.getColumnIndex("lableColor"));
        childList.cover = cursor.getString(cursor.getColumnIndex("cover"));
        childList.beginTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("beginTime")));
        childList.endTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("endTime")));
        childList.packageUrl = cursor.getString(cursor.getColumnIndex("packageUrl"));
        childList.packageZip = cursor.getString(cursor.getColumnIndex("packageZip"));
        childList.lableType = cursor.getInt(cursor.getColumnIndex("labelType"));
        childList.classType = cursor.getInt(cursor.getColumnIndex("classType"));
        return childList;
    }

    @NonNull
    private ContentValues toContentValues(SceneList.List.ChildList childList) {
        // Writes the same thirteen columns that cursorToChildList reads, so a row inserted here
        // reads back with those fields intact. beginTime and endTime go in as longs.
        ContentValues values = new ContentValues(15);
        values.put("backGroundId",childList.backGroundId);
        values.put("backGroundName",childList.backGroundName);
        values.put("className",childList.className);
        values.put("lable",childList.lable);
        values.put("lableColor",childList.lableColor);
        values.put("cover",childList.cover);
        values.put("beginTime",childList.beginTime);
        values.put("endTime",childList.endTime);
        values.put("packageZip",childList.packageZip);
        values.put("packageUrl",childList.packageUrl);
        values.put("labelType",childList.lableType);
        values.put("classType",childList.classType);
        values.put("themeId",childList.themeId);
        return values;
    }
    public void deleteByThemeId(String themeId) {
        SQLiteDatabase db = null;
        try {
            lock.writeLock().lock();
            db = dbHelper.getWritableDatabase();
            String[] whereArgs = {themeId};
            // Removes every row with this themeId, not just the first.
            db.delete(LOCAL_SCENE_TABLE, "themeId = ?", whereArgs);
        } catch (Exception e) {
            MJLogger.logException(TAG, e);
        }finally {
            if (db != null) {
                db.close();
            }
            // Paired with the lock taken in try, so the write lock is released even when opening
            // the database or deleting fails.
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns a new list that is never null: empty when the table is empty or the query fails at
     * once, and partial when a later row fails to convert.
     */
    public List<SceneList.List.ChildList> queryAll() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<SceneList.List.ChildList> childListList = new ArrayList<>();
        try {
            lock.readLock().lock();
            db = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM local_scene";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                childListList.add(cursorToChildList(cursor));
            }
        } catch (Exception e) {
            MJLogger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            lock.readLock().unlock();
        }
        return childListList;
    }

    @Nullable
    public SceneList.List.ChildList findByThemeId(String themeId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.readLock().lock();
            db = dbHelper.getReadableDatabase();
            String sql ="SELECT * from local_scene WHERE themeId=?; ";
            cursor = db.rawQuery(sql, new String[]{themeId});
            // Returns on the first row, so when several rows share a themeId only the first is
            // used; no row leads to null.
            while (cursor.moveToNext()) {
                return cursorToChildList(cursor);
            }
        } catch (Exception e) {
            MJLogger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            lock.readLock().unlock();
        }
        return null;
    }

    @SuppressLint("Range")
    public String getPackageUrlHash(String themeId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.readLock().lock();
            db = dbHelper.getReadableDatabase();
            String sql ="SELECT packageUrl from local_scene WHERE themeId=?; ";
            cursor = db.rawQuery(sql, new String[]{themeId});
            while (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndex("packageUrl"));
                return MD5Util.stringMd5(url).toLowerCase();
            }
        } catch (Exception e) {
            MJLogger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            lock.readLock().unlock();
        }
        return null;
    }

    public void insert(SceneList.List.ChildList childList) {
        SQLiteDatabase db = null;
        try {
            lock.writeLock().lock();
            db = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
            // throwing, so such a failure does not reach the catch block.
            db.insert(LOCAL_SCENE_TABLE, null, toContentValues(childList));
        } catch (Exception e) {
            MJLogger.logException(TAG,e);
        } finally {
            if(db != null) {
                db.close();
            }
            lock.writeLock().unlock();
        }
    }

    public boolean hasTheme(String themeId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.readLock().lock();
            db = dbHelper.getReadableDatabase();
            String sql ="SELECT themeId from local_scene WHERE themeId =?; ";
            cursor = db.rawQuery(sql, new String[]{themeId});
            // One matching row is enough; no row or any exception gives false.
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            MJLogger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            lock.readLock().unlock();
        }
        return false;
    }

    public void insertOrReplace(SceneList.List.ChildList childList) {
        SQLiteDatabase db = null;
        try {
            lock.writeLock().lock();
            db = dbHelper.getWritableDatabase();
            // With CONFLICT_REPLACE, a row that violates a uniqueness constraint is deleted before
            // the new one is inserted; which columns count depends on the table's schema.
            db.insertWithOnConflict(LOCAL_SCENE_TABLE, null, toContentValues(childList), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            MJLogger.logException(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
            lock.writeLock().unlock();
        }
    }

    public void updateExpireTime(SceneTimeUpdate sceneTime) {
        // Invalid input returns before the lock or database is touched.
        if (sceneTime == null || TextUtils.isEmpty(sceneTime.id) || TextUtils.isEmpty(sceneTime.expire_time)) {
            return;
        }
        MJLogger.logDebug(TAG, "updateVipTime() called with: sceneTime = [" + sceneTime + "]");
        SQLiteDatabase db = null;
        try {
            lock.writeLock().lock();
            db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues(1);
            // expire_time is stored exactly as received. A non-numeric string later makes
            // cursorToChildList throw when it parses endTime for this row.
            contentValues.put("endTime", sceneTime.expire_time);
            // Changes endTime on every row with this themeId. The returned count is 0 when no row
            // matches.
            int update = db.update(LOCAL_SCENE_TABLE, contentValues, "themeId = ?", new String[]{sceneTime.id});
            MJLogger.logInfo(TAG, String.valueOf(update));
        } catch (Exception e) {
            MJLogger.logException(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
            lock.writeLock().unlock();
        }
    }
}

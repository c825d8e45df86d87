/*
 * Room data access for theme scene previews. Each write runs its statement inside a transaction
 * and commits only if the statement completes. Reads bind their arguments, run the query on the
 * calling thread and map cursor rows into models, closing the cursor and releasing the statement
 * in finally. Insert statements are built once in the constructor and reused, and replaceTheme
 * wraps the interface's default implementation in one transaction.
 */
package com.dradenix.dorsaren.predistributed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ScenePreviewDataDao_Impl implements ScenePreviewDataDao {
  private final RoomDatabase __db;

  /**
   * Upserts preview rows: INSERT OR REPLACE overwrites a row whose _id already exists.
   */
  private final EntityInsertionAdapter<ScenePreviewModel> __insertionAdapterOfScenePreviewModel;

  private final EntityInsertionAdapter<ScenePreviewUpdate> __insertionAdapterOfScenePreviewUpdate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByThemeId;

  public ScenePreviewDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScenePreviewModel = new EntityInsertionAdapter<ScenePreviewModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `scene_preview_model` (`themeId`,`resourceUrl`,`resourceMd5`,`resourceStartTime`,`resourceEndTime`,`_id`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScenePreviewModel value) {
        // themeId, resourceUrl and resourceMd5 are NOT NULL columns with no default, so a null
        // here aborts the insert.
        if (value.getThemeId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getThemeId());
        }
        if (value.getResourceUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getResourceUrl());
        }
        if (value.getResourceMd5() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getResourceMd5());
        }
        // Bind indexes follow the column list in the query. Index 5 takes the end time into
        // resourceEndTime.
        stmt.bindLong(4, value.getResourceStartTime());
        stmt.bindLong(5, value.getResourceEndTime());
        // A null _id binds NULL, so SQLite assigns the next AUTOINCREMENT id and the row is added
        // instead of replacing one.
        if (value.get_id() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.get_id());
        }
      }
    };
    // Keyed by themeID, so inserting a hash for a theme that already has one replaces the old row,
    // which keeps one hash per theme.
    this.__insertionAdapterOfScenePreviewUpdate = new EntityInsertionAdapter<ScenePreviewUpdate>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `scene_preview_update` (`themeID`,`dataHash`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScenePreviewUpdate value) {
        if (value.getThemeID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getThemeID());
        }
        if (value.getDataHash() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDataHash());
        }
      }
    };
    // Compiled once and handed out by acquire; each use must release it so the next call can reuse
    // it.
    this.__preparedStmtOfDeleteByThemeId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM scene_preview_model WHERE themeId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertPreviews(List<ScenePreviewModel> models) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction: if any insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back every row.
      __insertionAdapterOfScenePreviewModel.insert(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUpdate(ScenePreviewUpdate update) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfScenePreviewUpdate.insert(update);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByThemeId(String themeId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction opens and released in finally after it ends,
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByThemeId.acquire();
    int _argIndex = 1;
    // With a null themeId the predicate themeId = NULL matches no row in SQL, so nothing is
    // deleted.
    if (themeId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, themeId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByThemeId.release(_stmt);
    }
  }

  @Override
  public void replaceTheme(String themeId, List<ScenePreviewModel> models, ScenePreviewUpdate update) {
    // Whatever the interface's default replaceTheme does through this DAO runs inside this
    // transaction, so it commits or rolls back as one unit.
    __db.beginTransaction();
    try {
      ScenePreviewDataDao.DefaultImpls.replaceTheme(this, themeId, models, update);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ScenePreviewModel> queryActiveScenes(long currentTime, String themeId) {
    // The comparison is strict, so a scene whose end time equals currentTime is excluded, e.g. end
    // 1000 at time 1000. Start time is not checked, and with no ORDER BY, rows come back in
    // whatever order SQLite returns.
    final String _sql = "SELECT * FROM scene_preview_model WHERE themeId = ? AND resourceEndTime> ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (themeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, themeId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, currentTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws.
      final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "themeId");
      final int _cursorIndexOfResourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceUrl");
      final int _cursorIndexOfResourceMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceMd5");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceStartTime");
      final int _cursorIndexOfThemeId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceEndTime");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<ScenePreviewModel> _result = new ArrayList<ScenePreviewModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScenePreviewModel _item;
        final String _tmpThemeId;
        if (_cursor.isNull(_cursorIndexOfThemeId)) {
          _tmpThemeId = null;
        } else {
          _tmpThemeId = _cursor.getString(_cursorIndexOfThemeId);
        }
        final String _tmpResourceUrl;
        if (_cursor.isNull(_cursorIndexOfResourceUrl)) {
          _tmpResourceUrl = null;
        } else {
          _tmpResourceUrl = _cursor.getString(_cursorIndexOfResourceUrl);
        }
        final String _tmpResourceMd5;
        if (_cursor.isNull(_cursorIndexOfResourceMd5)) {
          _tmpResourceMd5 = null;
        } else {
          _tmpResourceMd5 = _cursor.getString(_cursorIndexOfResourceMd5);
        }
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpThemeId2;
        _tmpThemeId2 = _cursor.getLong(_cursorIndexOfThemeId2);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        // Arguments follow the insert column order: themeId, url, md5, start time, end time, id.
        _item = new ScenePreviewModel(_tmpThemeId,_tmpResourceUrl,_tmpResourceMd5,_tmpStartTime,_tmpThemeId2,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String queryDataHash(String themeId) {
    final String _sql = "SELECT dataHash FROM scene_preview_update WHERE themeID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (themeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, themeId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // themeID is the primary key, so at most one row comes back; no row and a NULL value both
      // give null.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed; every column maps to a String, long or Long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

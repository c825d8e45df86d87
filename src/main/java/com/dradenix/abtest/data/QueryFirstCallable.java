/*
 * Runs a prepared Room query and maps only its first row into an ABExpServerData; any later rows
 * are ignored.
 */
package com.dradenix.abtest.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.dradenix.http.ab.ABExpServerData;

import java.util.concurrent.Callable;

/* package */ class QueryFirstCallable implements Callable<ABExpServerData> {
  RoomSQLiteQuery query;
  ABTestDataDao_Impl dao;

  @Override
  public ABExpServerData call() throws Exception {
    final Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
    try {
      // Lookup by name throws if the query does not return both expId and releaseId.
      final int _cursorIndexOfExpId = CursorUtil.getColumnIndexOrThrow(_cursor, "expId");
      final int _cursorIndexOfReleaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseId");
      final ABExpServerData _result;
      // With no rows the result is null, so callers must handle a missing record.
      if(_cursor.moveToFirst()) {
        _result = new ABExpServerData();
        if (_cursor.isNull(_cursorIndexOfExpId)) {
          _result.expId = null;
        } else {
          _result.expId = _cursor.getString(_cursorIndexOfExpId);
        }
        if (_cursor.isNull(_cursorIndexOfReleaseId)) {
          _result.releaseId = null;
        } else {
          _result.releaseId = _cursor.getString(_cursorIndexOfReleaseId);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    // Releases the query to Room's pool only at garbage collection, leaving call repeatable until
    // then.
    query.release();
  }
}

/*
 * Runs a prepared Room query and maps every result row into a new ABExpServerData, returning them
 * as a list in cursor order.
 */
package com.dradenix.abtest.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.dradenix.http.ab.ABExpServerData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/* package */ class QueryAllCallable implements Callable<List<ABExpServerData>> {
  RoomSQLiteQuery query;
  ABTestDataDao_Impl dao;

  @Override
  public List<ABExpServerData> call() throws Exception {
    final Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
    try {
      // Columns are found by name and an exception is thrown if either is absent, so the query
      // must select expId and releaseId.
      final int _cursorIndexOfExpId = CursorUtil.getColumnIndexOrThrow(_cursor, "expId");
      final int _cursorIndexOfReleaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseId");
      // Presized to the row count; a query with no rows yields an empty list, not null.
      final List<ABExpServerData> _result = new ArrayList<ABExpServerData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ABExpServerData _item;
        _item = new ABExpServerData();
        if (_cursor.isNull(_cursorIndexOfExpId)) {
          _item.expId = null;
        } else {
          _item.expId = _cursor.getString(_cursorIndexOfExpId);
        }
        if (_cursor.isNull(_cursorIndexOfReleaseId)) {
          _item.releaseId = null;
        } else {
          _item.releaseId = _cursor.getString(_cursorIndexOfReleaseId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    // Returns the query object to Room's pool only when this callable is garbage collected, so
    // call can be repeated until then.
    query.release();
  }
}

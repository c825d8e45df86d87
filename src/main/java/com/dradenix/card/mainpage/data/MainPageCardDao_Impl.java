/*
 * Stores one NewCardResp per city in main_page_cards: insert replaces the city's row,
 * deleteByCityId removes it, and findByCityId watches it as LiveData. MainPageCardDataConverter
 * turns the cards list into a blob on write and back on read, and a null blob maps to null in both
 * directions. Each write runs in its own transaction and refuses to run inside a suspending
 * transaction.
 */
package com.dradenix.card.mainpage.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dradenix.http.card.NewCardResp;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room's implementation of MainPageCardDao: a city's cards are stored as the bytes of
 * MainPageCardDataConverter.
 */
public final class MainPageCardDao_Impl implements MainPageCardDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NewCardResp> __insertionAdapterOfNewCardResp;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByCityId;

  private final MainPageCardDataConverter __converter = new MainPageCardDataConverter();

  public MainPageCardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNewCardResp = new EntityInsertionAdapter<NewCardResp>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a second insert for the same city_id overwrite the first row instead of
        // failing.
        return "INSERT OR REPLACE INTO `main_page_cards` (`city_id`,`cards`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewCardResp value) {
        stmt.bindLong(1, value.cityID);
        final byte[] _cards = __converter.toBytes(value.cards);
        // A null from the converter is written as SQL NULL, which the cards column allows.
        if (_cards == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, _cards);
        }
      }
    };
    this.__preparedStmtOfDeleteByCityId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM main_page_cards WHERE city_id=?";
      }
    };
  }

  @Override
  public void insert(NewCardResp cards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewCardResp.insert(cards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByCityId(int cityID) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused across calls and released in finally, so the next delete can
    // acquire it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCityId.acquire();
    _stmt.bindLong(1, cityID);
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows: 1 if the city had cards and 0 otherwise, since city_id
      // is the primary key.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByCityId.release(_stmt);
    }
  }

  @Override
  public LiveData<NewCardResp> findByCityId(int cityID) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM main_page_cards WHERE city_id=?", 1);
    _statement.bindLong(1, cityID);
    // The query runs again off the main thread whenever main_page_cards changes, for any city, as
    // long as the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"main_page_cards"}, false, new Callable<NewCardResp>() {
      @Override
      public NewCardResp call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // A city with no row yields null, so observers must handle a null value.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          final NewCardResp _result = new NewCardResp();
          _result.cityID = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "city_id"));
          final int _cards = CursorUtil.getColumnIndexOrThrow(_cursor, "cards");
          _result.cards = (List) __converter.fromBytes(_cursor.isNull(_cards) ? null : _cursor.getBlob(_cards));
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when the callable is collected, because the LiveData
        // may run it again until then.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

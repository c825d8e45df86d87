package com.dradenix.abtest.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dradenix.http.ab.ABExpServerData;

import java.util.Collections;
import java.util.List;

/**
 * This class is automatically generated and should not be modified. The Room Persistence Library is
 * a database ORM which generates the implementation of the interface annotated with {@link androidx.room.Dao}.
 * You can use the methods in this class to query the database as if it were a {@link androidx.room.Dao}.
 */
public final class ABTestDataDao_Impl implements ABTestDataDao {
  final RoomDatabase __db;

  private final EntityInsertionAdapter<ABExpServerData> __insertionAdapterOfABExpServerData;

  /**
   * The delete statement built below is never stored in a field, so no method here can run it;
   * only the insertion adapter is kept.
   */
  public ABTestDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfABExpServerData = new EntityInsertionAdapter<ABExpServerData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes expId act as an upsert key: inserting an existing expId overwrites its
        // releaseId instead of failing.
        return "INSERT OR REPLACE INTO `ab_test` (`expId`,`releaseId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ABExpServerData value) {
        // Parameter indexes are 1-based and follow the column order in the INSERT text; reordering
        // columns there means renumbering here.
        if (value.expId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.expId);
        }
        if (value.releaseId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.releaseId);
        }
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ab_test WHERE expId=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(ABExpServerData abExpServerData) {
    // Runs the insert inside its own transaction so a failure rolls back; endTransaction in
    // finally commits only if setTransactionSuccessful was reached.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfABExpServerData.insert(abExpServerData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

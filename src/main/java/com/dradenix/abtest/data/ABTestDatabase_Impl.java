/*
 * Builds and opens the Room database that keeps A/B experiment records in one ab_test table, keyed
 * by expId with an optional releaseId. Room calls createOpenHelper, whose delegate creates,
 * validates and opens the schema, and createInvalidationTracker, which watches ab_test for
 * changes. After opening, testDao hands out a single lazily built DAO bound to this instance, and
 * clearAllTables empties the table. Registered callbacks in mCallbacks hear about creation,
 * opening and destructive migration in list order.
 */
package com.dradenix.abtest.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is automatically generated and should not be modified. The Room Persistence Library is
 * a database ORM which generates the implementation of the class annotated with {@link androidx.room.Database}.
 * You can access the methods in this class to query the database as if it were a {@link androidx.room.Database}.
 */
public final class ABTestDatabase_Impl extends ABTestDatabase {
  /**
   * Volatile so that a DAO published under the lock in testDao is seen fully built by threads that
   * read it without locking.
   */
  private volatile ABTestDataDao _abTestDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the first hash string must equal the value createAllTables writes into
    // room_master_table, which Room checks on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // expId is TEXT NOT NULL and the sole primary key, so the DAO's INSERT OR REPLACE with an
        // existing expId overwrites that row; releaseId may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ab_test` (`expId` TEXT NOT NULL, `releaseId` TEXT, PRIMARY KEY(`expId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e50473b86a6e68cfbb1d5c68d6a9e3be')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ab_test`");
        // Callbacks are told only after the table is dropped, and the loop is skipped when none
        // were registered.
        if (ABTestDatabase_Impl.this.mCallbacks != null) {
          int _size = ABTestDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ABTestDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (ABTestDatabase_Impl.this.mCallbacks != null) {
          int _size = ABTestDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ABTestDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference is stored and the invalidation tracker set up before any
        // callback's onOpen runs, so callbacks see an initialised instance.
        ABTestDatabase_Impl.this.mDatabase = _db;
        ABTestDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (ABTestDatabase_Impl.this.mCallbacks != null) {
          int _size = ABTestDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ABTestDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAbTest = new HashMap<String, TableInfo.Column>(2);
        // Arguments are name, type, notNull, primary-key position, default value and created-from;
        // expId is key position 1, while releaseId is nullable with position 0, outside the key.
        _columnsAbTest.put("expId", new TableInfo.Column("expId", "TEXT", true, 1, null, 1));
        _columnsAbTest.put("releaseId", new TableInfo.Column("releaseId", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAbTest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAbTest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAbTest = new TableInfo("ab_test", _columnsAbTest, _foreignKeysAbTest, _indicesAbTest);
        final TableInfo _existingAbTest = TableInfo.read(_db, "ab_test");
        // Any difference in columns, nullability, key position, foreign keys or indices fails
        // validation, and the message carries both the expected and the found form for comparison.
        if (! _infoAbTest.equals(_existingAbTest)) {
          return new RoomOpenHelper.ValidationResult(false, "ab_test(com.dradenix.http.ab.ABExpServerData).\n"
                  + " Expected:\n" + _infoAbTest + "\n"
                  + " Found:\n" + _existingAbTest);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e50473b86a6e68cfbb1d5c68d6a9e3be", "b4eb203acdfb11faefd6be281d919865");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views exist, so ab_test is the only table observed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ab_test");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ab_test`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs whether or not the delete succeeded: a full WAL checkpoint flushes the log into the
      // main file, and VACUUM, which SQLite rejects inside a transaction, runs only when no outer
      // transaction is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters, so its entry maps to an empty list.
    _typeConvertersMap.put(ABTestDataDao.class, ABTestDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public ABTestDataDao testDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check under
    // the lock stops two threads from each building a DAO.
    if (_abTestDataDao != null) {
      return _abTestDataDao;
    } else {
      synchronized(this) {
        if(_abTestDataDao == null) {
          _abTestDataDao = new ABTestDataDao_Impl(this);
        }
        return _abTestDataDao;
      }
    }
  }
}

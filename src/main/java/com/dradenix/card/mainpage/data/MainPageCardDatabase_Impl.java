/*
 * createOpenHelper sets up Room's open helper: it creates the table on first use, checks the
 * stored schema on every open, and tells registered callbacks of creation, opening and destructive
 * migration. cardDao builds one DAO per database on first use. createInvalidationTracker names
 * main_page_cards, so the DAO's LiveData runs again after each write. clearAllTables empties the
 * table and then compacts the file.
 */
package com.dradenix.card.mainpage.data;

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
 * Room's implementation of MainPageCardDatabase: one table, main_page_cards, a row per city with
 * its cards as the converter's bytes.
 */
public final class MainPageCardDatabase_Impl extends MainPageCardDatabase {
  private volatile MainPageCardDao _mainPageCardDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 6. getAutoMigrations lists none, so opening a file of another version depends
    // on the migrations given in the configuration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // city_id is the primary key, so each city has at most one row; cards may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `main_page_cards` (`city_id` INTEGER NOT NULL, `cards` BLOB, PRIMARY KEY(`city_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // On each open RoomOpenHelper compares this stored hash with the identity hash passed with
        // the delegate below, so the two literals must stay equal.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3c1f0e5b7a2d4c6e8f9a0b1c2d3e4f56')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Each callback's onDestructiveMigration runs only after the table has been dropped.
        _db.execSQL("DROP TABLE IF EXISTS `main_page_cards`");
        if (MainPageCardDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0; _i < MainPageCardDatabase_Impl.this.mCallbacks.size(); _i++) {
            MainPageCardDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (MainPageCardDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0; _i < MainPageCardDatabase_Impl.this.mCallbacks.size(); _i++) {
            MainPageCardDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker started before the callbacks run, so
        // their onOpen already sees a ready database.
        MainPageCardDatabase_Impl.this.mDatabase = _db;
        MainPageCardDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (MainPageCardDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0; _i < MainPageCardDatabase_Impl.this.mCallbacks.size(); _i++) {
            MainPageCardDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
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
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(2);
        // Arguments are name, type, not-null, position in the primary key, default value and
        // origin: city_id is non-null and first in the key, while cards is nullable and not in the
        // key.
        _columns.put("city_id", new TableInfo.Column("city_id", "INTEGER", true, 1, null, 1));
        _columns.put("cards", new TableInfo.Column("cards", "BLOB", false, 0, null, 1));
        final TableInfo _info = new TableInfo("main_page_cards", _columns,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "main_page_cards");
        // Any difference, such as a missing column or a changed type, fails validation, and the
        // message shows the expected table next to the one found.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "main_page_cards(com.dradenix.http.card.NewCardResp).\n"
                  + " Expected:\n" + _info + "\n Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3c1f0e5b7a2d4c6e8f9a0b1c2d3e4f56", "6f5e4d3c2b1a09f8e7d6c5b4a3928170");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, and main_page_cards is the only observed table.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "main_page_cards");
  }

  @Override
  public void clearAllTables() {
    // Must not run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `main_page_cards`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint and VACUUM shrink the file; VACUUM is
      // skipped while an outer transaction is open, because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters from the builder, so its list is empty.
    _typeConvertersMap.put(MainPageCardDao.class, MainPageCardDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public MainPageCardDao cardDao() {
    // Double-checked locking on a volatile field: once the DAO exists, the fast path skips the
    // lock, and the lock stops two threads from creating two DAOs.
    if (_mainPageCardDao != null) {
      return _mainPageCardDao;
    }
    synchronized (this) {
      if (_mainPageCardDao == null) {
        _mainPageCardDao = new MainPageCardDao_Impl(this);
      }
      return _mainPageCardDao;
    }
  }
}

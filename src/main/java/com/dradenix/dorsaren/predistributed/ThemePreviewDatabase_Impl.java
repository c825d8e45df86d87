/*
 * Room database for theme previews at schema version 1, holding scene_preview_model and
 * scene_preview_update. The open helper creates the tables, checks both against the expected
 * column layout, and passes create, open and destructive-migration events to registered callbacks.
 * The DAO is created lazily once and then shared. clearAllTables empties both tables and compacts
 * the file.
 */
package com.dradenix.dorsaren.predistributed;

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

public final class ThemePreviewDatabase_Impl extends ThemePreviewDatabase {
  private volatile ScenePreviewDataDao _scenePreviewDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) gives the schema version; the two strings at the end are identity hashes Room
    // uses to detect a changed schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Because _id is AUTOINCREMENT, ids are not reused after deletes; every other column is
        // NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `scene_preview_model` (`themeId` TEXT NOT NULL, `resourceUrl` TEXT NOT NULL, `resourceMd5` TEXT NOT NULL, `resourceStartTime` INTEGER NOT NULL, `resourceEndTime` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        // themeID as primary key enforces the one-hash-per-theme rule that the DAO's upsert relies
        // on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `scene_preview_update` (`themeID` TEXT NOT NULL, `dataHash` TEXT NOT NULL, PRIMARY KEY(`themeID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity so later opens can tell whether the file matches this
        // schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7b8dfb3094772267d3ffe5bd679357ee')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room rebuilds the database; callbacks hear onDestructiveMigration after both
        // drops.
        _db.execSQL("DROP TABLE IF EXISTS `scene_preview_model`");
        _db.execSQL("DROP TABLE IF EXISTS `scene_preview_update`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened connection and starts invalidation tracking on it before user callbacks
        // run, so callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops full-text-search sync triggers before migrations; neither table here is an FTS
        // table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Builds the expected layout of each table and compares it with what is read from the
        // file; the first mismatch returns failure carrying both layouts. Column arguments are
        // name, type, NOT NULL flag, primary-key position (0 = not in the key) and default value.
        final HashMap<String, TableInfo.Column> _columnsScenePreviewModel = new HashMap<String, TableInfo.Column>(6);
        _columnsScenePreviewModel.put("themeId", new TableInfo.Column("themeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScenePreviewModel.put("resourceUrl", new TableInfo.Column("resourceUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScenePreviewModel.put("resourceMd5", new TableInfo.Column("resourceMd5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScenePreviewModel.put("resourceStartTime", new TableInfo.Column("resourceStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScenePreviewModel.put("resourceEndTime", new TableInfo.Column("resourceEndTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // _id is nullable and the first primary-key column, which matches INTEGER PRIMARY KEY
        // AUTOINCREMENT.
        _columnsScenePreviewModel.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScenePreviewModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScenePreviewModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScenePreviewModel = new TableInfo("scene_preview_model", _columnsScenePreviewModel, _foreignKeysScenePreviewModel, _indicesScenePreviewModel);
        final TableInfo _existingScenePreviewModel = TableInfo.read(_db, "scene_preview_model");
        if (! _infoScenePreviewModel.equals(_existingScenePreviewModel)) {
          return new RoomOpenHelper.ValidationResult(false, "scene_preview_model(com.dradenix.dorsaren.predistributed.ScenePreviewModel).\n"
                  + " Expected:\n" + _infoScenePreviewModel + "\n"
                  + " Found:\n" + _existingScenePreviewModel);
        }
        final HashMap<String, TableInfo.Column> _columnsScenePreviewUpdate = new HashMap<String, TableInfo.Column>(2);
        _columnsScenePreviewUpdate.put("themeID", new TableInfo.Column("themeID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScenePreviewUpdate.put("dataHash", new TableInfo.Column("dataHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScenePreviewUpdate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScenePreviewUpdate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScenePreviewUpdate = new TableInfo("scene_preview_update", _columnsScenePreviewUpdate, _foreignKeysScenePreviewUpdate, _indicesScenePreviewUpdate);
        final TableInfo _existingScenePreviewUpdate = TableInfo.read(_db, "scene_preview_update");
        if (! _infoScenePreviewUpdate.equals(_existingScenePreviewUpdate)) {
          return new RoomOpenHelper.ValidationResult(false, "scene_preview_update(com.dradenix.dorsaren.predistributed.ScenePreviewUpdate).\n"
                  + " Expected:\n" + _infoScenePreviewUpdate + "\n"
                  + " Found:\n" + _existingScenePreviewUpdate);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "7b8dfb3094772267d3ffe5bd679357ee", "855792beabfdd0e21a8d8e73bf5ff39e");
    // The file name comes from the builder configuration; in Room a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views, so both maps are empty and the tracker watches just the two
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "scene_preview_model","scene_preview_update");
  }

  @Override
  public void clearAllTables() {
    // Blocking work: refused on the main thread unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `scene_preview_model`");
      _db.execSQL("DELETE FROM `scene_preview_update`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending changes into the main
      // file and VACUUM shrinks it; VACUUM cannot run inside a transaction, hence the check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ScenePreviewDataDao.class, ScenePreviewDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations at version 1, so both the spec set and the migration list are empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public ScenePreviewDataDao scenePreviewDataDao() {
    // Double-checked locking on a volatile field: the fast path skips the lock once the DAO is
    // set, and the lock makes sure only one instance is created.
    if (_scenePreviewDao != null) {
      return _scenePreviewDao;
    } else {
      synchronized(this) {
        if(_scenePreviewDao == null) {
          _scenePreviewDao = new ScenePreviewDataDao_Impl(this);
        }
        return _scenePreviewDao;
      }
    }
  }
}

/*
 * Room database implementation backing a single `weather_cards` table that caches one row per
 * city, keyed by `city_id`, with 29 columns each for the sport, allergy and sunstroke card groups.
 * Room calls createOpenHelper when the database is first opened. The delegate built there creates
 * the schema on a fresh file, checks the live table against the expected layout after a migration,
 * and on open hands the connection to the invalidation tracker so observers of `weather_cards`
 * hear about writes. The DAO is created lazily by getCacheDao and shared by all callers of this
 * instance, and clearAllTables empties the table and compacts the file.
 */
package com.dradenix.card.manager;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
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

public final class WeatherCardCacheDatabase_Impl extends WeatherCardCacheDatabase {
    /**
     * Lazily created DAO; volatile so the unlocked null check in getCacheDao sees a fully
     * published instance that another thread wrote under the lock.
     */
    private volatile WeatherCardCacheDao cacheDao;

    /**
     * Deletes every cached card row, then flushes the write-ahead log and compacts the file. It
     * must be called off the main thread, because assertNotMainThread throws there unless
     * main-thread queries were allowed in the configuration.
     */
    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        super.assertNotMainThread();
        // Getting the writable database here forces creation or migration of the file if this is
        // its first use.
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a Room transaction so invalidation observers of
            // `weather_cards` see one change, and endTransaction in the finally block rolls it
            // back if execSQL throws.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `weather_cards`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A FULL checkpoint copies the write-ahead log into the main database file so the
            // following VACUUM can actually shrink it; the cursor is closed at once since only the
            // side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller wrapped
            // this call in an outer transaction that is still open after endTransaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Both maps are empty because no views or shadow tables exist. The tracker watches only
     * `weather_cards`, which is what lets LiveData returned by the DAO refresh after inserts or
     * deletes.
     */
    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "weather_cards");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 2 is the schema version Room compares with the version stored in the file to
        // decide whether to create, migrate, or drop and recreate. The first hash passed after the
        // delegate must equal the literal written into room_master_table in createAllTables.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types and nullability here must match the map built in
                // onValidateSchema one for one. Only `city_id` is NOT NULL, and because it is the
                // primary key a city holds at most one row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `weather_cards` (`city_id` INTEGER NOT NULL, `sportclassify_name` TEXT, `sportclassify_no` TEXT, `sportcard_title` TEXT, `sportcard_desc` TEXT, `sportcard_rate` INTEGER, `sportcard_time` TEXT, `sportpic_url` TEXT, `sportlabel_words` TEXT, `sportlabel_color` TEXT, `sportwords_color` TEXT, `sportbutton_words` TEXT, `sporttod_level` INTEGER, `sporttod_level_color` TEXT, `sportmax_level` INTEGER, `sporttod_date` TEXT, `sporttod_desc` TEXT, `sporttod_sub_desc` TEXT, `sporttod_icon_url` TEXT, `sporttom_level` INTEGER, `sporttom_date` TEXT, `sporttom_desc` TEXT, `sporttom_icon_url` TEXT, `sportdat_level` INTEGER, `sportlink_param` TEXT, `sportlink_sub_type` INTEGER, `sportlink_type` INTEGER, `sportcreate_time` INTEGER, `sportsort` INTEGER, `sportdatas` TEXT, `allergyclassify_name` TEXT, `allergyclassify_no` TEXT, `allergycard_title` TEXT, `allergycard_desc` TEXT, `allergycard_rate` INTEGER, `allergycard_time` TEXT, `allergypic_url` TEXT, `allergylabel_words` TEXT, `allergylabel_color` TEXT, `allergywords_color` TEXT, `allergybutton_words` TEXT, `allergytod_level` INTEGER, `allergytod_level_color` TEXT, `allergymax_level` INTEGER, `allergytod_date` TEXT, `allergytod_desc` TEXT, `allergytod_sub_desc` TEXT, `allergytod_icon_url` TEXT, `allergytom_level` INTEGER, `allergytom_date` TEXT, `allergytom_desc` TEXT, `allergytom_icon_url` TEXT, `allergydat_level` INTEGER, `allergylink_param` TEXT, `allergylink_sub_type` INTEGER, `allergylink_type` INTEGER, `allergycreate_time` INTEGER, `allergysort` INTEGER, `allergydatas` TEXT, `sunstrokeclassify_name` TEXT, `sunstrokeclassify_no` TEXT, `sunstrokecard_title` TEXT, `sunstrokecard_desc` TEXT, `sunstrokecard_rate` INTEGER, `sunstrokecard_time` TEXT, `sunstrokepic_url` TEXT, `sunstrokelabel_words` TEXT, `sunstrokelabel_color` TEXT, `sunstrokewords_color` TEXT, `sunstrokebutton_words` TEXT, `sunstroketod_level` INTEGER, `sunstroketod_level_color` TEXT, `sunstrokemax_level` INTEGER, `sunstroketod_date` TEXT, `sunstroketod_desc` TEXT, `sunstroketod_sub_desc` TEXT, `sunstroketod_icon_url` TEXT, `sunstroketom_level` INTEGER, `sunstroketom_date` TEXT, `sunstroketom_desc` TEXT, `sunstroketom_icon_url` TEXT, `sunstrokedat_level` INTEGER, `sunstrokelink_param` TEXT, `sunstrokelink_sub_type` INTEGER, `sunstrokelink_type` INTEGER, `sunstrokecreate_time` INTEGER, `sunstrokesort` INTEGER, `sunstrokedatas` TEXT, PRIMARY KEY(`city_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash in Room's bookkeeping table under the fixed row
                // id 42. On later opens Room compares the stored value with the same literal
                // passed to RoomOpenHelper, so the two must change together whenever the schema
                // changes.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8f9b96b5ceb5ceab8365f299649d8c21')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Called when Room recreates the database destructively, and createAllTables
                // follows to rebuild the table. The cards table is already gone when the
                // onDestructiveMigration callbacks run.
                _db.execSQL("DROP TABLE IF EXISTS `weather_cards`");
                // mCallbacks can be null, hence the guard before this loop and the similar loops
                // below.
                if (WeatherCardCacheDatabase_Impl.this.mCallbacks != null) {
                    int _size = WeatherCardCacheDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        WeatherCardCacheDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs only after createAllTables on a brand-new file, so registered callbacks can
            // seed data; an ordinary reopen does not reach it.
            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (WeatherCardCacheDatabase_Impl.this.mCallbacks != null) {
                    int _size = WeatherCardCacheDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        WeatherCardCacheDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored first so the database reports itself open by the time
                // the tracker is initialized and callbacks run.
                WeatherCardCacheDatabase_Impl.this.mDatabase = _db;
                // Prepares the invalidation tracker on this connection; without it, LiveData from
                // the DAO would not refresh after writes.
                WeatherCardCacheDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (WeatherCardCacheDatabase_Impl.this.mCallbacks != null) {
                    int _size = WeatherCardCacheDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        WeatherCardCacheDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Runs before any migration steps and removes FTS synchronization triggers so
            // migrations can alter tables.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Nothing needs restoring after migration because no FTS tables or views are declared
            // here.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // After a migration, reads the live `weather_cards` structure with TableInfo.read and
            // compares it to the layout built below. On a mismatch Room rejects the open with the
            // Expected/Found message, which catches a migration that left the columns out of step
            // with the entity.
            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Capacity 88 equals the column count: `city_id` plus 29 columns for each of the
                // three prefixes (1 + 3 × 29 = 88).
                HashMap<String, TableInfo.Column> _columnsWeatherCards = new HashMap<>(88);
                // The arguments are the name, SQL type affinity, NOT NULL flag, primary-key
                // position (1 for the sole key column, 0 otherwise), default value (none) and a
                // marker that the column comes from the entity definition.
                _columnsWeatherCards.put("city_id", new TableInfo.Column("city_id", "INTEGER", true, 1, null, 1));
                _columnsWeatherCards.put("sportclassify_name", new TableInfo.Column("sportclassify_name", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sportclassify_no", new TableInfo.Column("sportclassify_no", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sportcard_title", new TableInfo.Column("sportcard_title", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sportcard_desc", new TableInfo.Column("sportcard_desc", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sportcard_rate", new TableInfo.Column("sportcard_rate", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sportcard_time", new TableInfo.Column("sportcard_time", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sportpic_url", new TableInfo.Column("sportpic_url", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sportlabel_words", new TableInfo.Column("sportlabel_words", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sportlabel_color", new TableInfo.Column("sportlabel_color", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sportwords_color", new TableInfo.Column("sportwords_color", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sportbutton_words", new TableInfo.Column("sportbutton_words", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sporttod_level", new TableInfo.Column("sporttod_level", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sporttod_level_color", new TableInfo.Column("sporttod_level_color", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sportmax_level", new TableInfo.Column("sportmax_level", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sporttod_date", new TableInfo.Column("sporttod_date", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sporttod_desc", new TableInfo.Column("sporttod_desc", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sporttod_sub_desc", new TableInfo.Column("sporttod_sub_desc", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sporttod_icon_url", new TableInfo.Column("sporttod_icon_url", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sporttom_level", new TableInfo.Column("sporttom_level", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sporttom_date", new TableInfo.Column("sporttom_date", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sporttom_desc", new TableInfo.Column("sporttom_desc", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sporttom_icon_url", new TableInfo.Column("sporttom_icon_url", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sportdat_level", new TableInfo.Column("sportdat_level", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sportlink_param", new TableInfo.Column("sportlink_param", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sportlink_sub_type", new TableInfo.Column("sportlink_sub_type", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sportlink_type", new TableInfo.Column("sportlink_type", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sportcreate_time", new TableInfo.Column("sportcreate_time", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sportsort", new TableInfo.Column("sportsort", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sportdatas", new TableInfo.Column("sportdatas", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergyclassify_name", new TableInfo.Column("allergyclassify_name", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergyclassify_no", new TableInfo.Column("allergyclassify_no", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergycard_title", new TableInfo.Column("allergycard_title", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergycard_desc", new TableInfo.Column("allergycard_desc", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergycard_rate", new TableInfo.Column("allergycard_rate", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("allergycard_time", new TableInfo.Column("allergycard_time", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergypic_url", new TableInfo.Column("allergypic_url", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergylabel_words", new TableInfo.Column("allergylabel_words", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergylabel_color", new TableInfo.Column("allergylabel_color", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergywords_color", new TableInfo.Column("allergywords_color", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergybutton_words", new TableInfo.Column("allergybutton_words", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergytod_level", new TableInfo.Column("allergytod_level", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("allergytod_level_color", new TableInfo.Column("allergytod_level_color", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergymax_level", new TableInfo.Column("allergymax_level", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("allergytod_date", new TableInfo.Column("allergytod_date", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergytod_desc", new TableInfo.Column("allergytod_desc", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergytod_sub_desc", new TableInfo.Column("allergytod_sub_desc", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergytod_icon_url", new TableInfo.Column("allergytod_icon_url", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergytom_level", new TableInfo.Column("allergytom_level", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("allergytom_date", new TableInfo.Column("allergytom_date", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergytom_desc", new TableInfo.Column("allergytom_desc", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergytom_icon_url", new TableInfo.Column("allergytom_icon_url", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergydat_level", new TableInfo.Column("allergydat_level", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("allergylink_param", new TableInfo.Column("allergylink_param", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("allergylink_sub_type", new TableInfo.Column("allergylink_sub_type", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("allergylink_type", new TableInfo.Column("allergylink_type", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("allergycreate_time", new TableInfo.Column("allergycreate_time", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("allergysort", new TableInfo.Column("allergysort", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("allergydatas", new TableInfo.Column("allergydatas", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokeclassify_name", new TableInfo.Column("sunstrokeclassify_name", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokeclassify_no", new TableInfo.Column("sunstrokeclassify_no", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokecard_title", new TableInfo.Column("sunstrokecard_title", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokecard_desc", new TableInfo.Column("sunstrokecard_desc", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokecard_rate", new TableInfo.Column("sunstrokecard_rate", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokecard_time", new TableInfo.Column("sunstrokecard_time", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokepic_url", new TableInfo.Column("sunstrokepic_url", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokelabel_words", new TableInfo.Column("sunstrokelabel_words", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokelabel_color", new TableInfo.Column("sunstrokelabel_color", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokewords_color", new TableInfo.Column("sunstrokewords_color", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokebutton_words", new TableInfo.Column("sunstrokebutton_words", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstroketod_level", new TableInfo.Column("sunstroketod_level", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sunstroketod_level_color", new TableInfo.Column("sunstroketod_level_color", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokemax_level", new TableInfo.Column("sunstrokemax_level", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sunstroketod_date", new TableInfo.Column("sunstroketod_date", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstroketod_desc", new TableInfo.Column("sunstroketod_desc", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstroketod_sub_desc", new TableInfo.Column("sunstroketod_sub_desc", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstroketod_icon_url", new TableInfo.Column("sunstroketod_icon_url", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstroketom_level", new TableInfo.Column("sunstroketom_level", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sunstroketom_date", new TableInfo.Column("sunstroketom_date", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstroketom_desc", new TableInfo.Column("sunstroketom_desc", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstroketom_icon_url", new TableInfo.Column("sunstroketom_icon_url", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokedat_level", new TableInfo.Column("sunstrokedat_level", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokelink_param", new TableInfo.Column("sunstrokelink_param", "TEXT", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokelink_sub_type", new TableInfo.Column("sunstrokelink_sub_type", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokelink_type", new TableInfo.Column("sunstrokelink_type", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokecreate_time", new TableInfo.Column("sunstrokecreate_time", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokesort", new TableInfo.Column("sunstrokesort", "INTEGER", false, 0, null, 1));
                _columnsWeatherCards.put("sunstrokedatas", new TableInfo.Column("sunstrokedatas", "TEXT", false, 0, null, 1));
                // No foreign keys or indices are declared, so the live table must have none for
                // the comparison to succeed.
                HashSet<TableInfo.ForeignKey> _foreignKeysWeatherCards = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesWeatherCards = new HashSet<>(0);
                TableInfo _infoWeatherCards = new TableInfo("weather_cards", _columnsWeatherCards, _foreignKeysWeatherCards, _indicesWeatherCards);
                TableInfo _existingWeatherCards = TableInfo.read(_db, "weather_cards");
                // The comparison covers each column's name, type affinity, nullability and
                // primary-key position, plus foreign keys and indices. The order of columns in the
                // map does not matter.
                if (_infoWeatherCards.equals(_existingWeatherCards)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The message names the entity class, so a failure points at the type whose fields
                // no longer match the table.
                return new RoomOpenHelper.ValidationResult(false, "weather_cards(com.dradenix.http.card.CardEntitiesResp).\n Expected:\n" + _infoWeatherCards + "\n Found:\n" + _existingWeatherCards);
            }
        }, "8f9b96b5ceb5ceab8365f299649d8c21", "e195c570a1cd10cbd4c758cb9d1c0ee6");
        // Registers the RoomOpenHelper as the SQLite open callback, so every create, upgrade and
        // open of the file named in the configuration passes through the delegate above.
        SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name).callback(_openHelper);
        // The factory comes from the Room builder configuration, so the caller chooses the SQLite
        // implementation.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    }

    /**
     * Tells Room which type converters the DAO expects, so a missing converter is reported when
     * the database is built rather than at the first query.
     */
    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(WeatherCardCacheDao.class, WeatherCardCacheDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * No automatic migrations are declared; any upgrade path must come from migrations or fallback
     * settings in the builder configuration.
     */
    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return Arrays.asList(new Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    /**
     * Double-checked lazy creation. The fast path returns an existing DAO without locking, and the
     * check repeated under the lock stops two threads from each building one.
     */
    @Override // com.dradenix.card.manager.WeatherCardCacheDatabase
    public WeatherCardCacheDao getCacheDao() {
        WeatherCardCacheDao weatherCardCacheDao;
        if (this.cacheDao != null) {
            return this.cacheDao;
        }
        synchronized (this) {
            if (this.cacheDao == null) {
                this.cacheDao = new WeatherCardCacheDao_Impl(this);
            }
            // Read inside the lock into a local, so the method returns the instance it confirmed
            // without a second volatile read.
            weatherCardCacheDao = this.cacheDao;
        }
        return weatherCardCacheDao;
    }
}

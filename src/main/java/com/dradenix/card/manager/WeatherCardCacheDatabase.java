/*
 * Keeps one process-wide Room database of cached card responses, built lazily on the first
 * getInstance() call from the application context. Callers reach its rows through getCacheDao().
 */
package com.dradenix.card.manager;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.dradenix.card.data.WeatherCardTypeConverter;
import com.dradenix.http.card.CardEntitiesResp;
import com.dradenix.tool.AppDelegate;

/**
 * The database of cached service cards. A cache only: an older schema is dropped and built again.
 * The repository writes an answer on the thread its request ran on, the main thread included.
 */
@Database(entities = {CardEntitiesResp.class}, version = 2, exportSchema = false)
@TypeConverters(WeatherCardTypeConverter.class)
public abstract class WeatherCardCacheDatabase extends RoomDatabase {

    // Volatile so that a thread seeing a non-null reference also sees the fully built database,
    // which the unlocked first check in getInstance relies on.
    private static volatile WeatherCardCacheDatabase instance;

    public abstract WeatherCardCacheDao getCacheDao();

    public static WeatherCardCacheDatabase getInstance() {
        if (instance == null) {
            synchronized (WeatherCardCacheDatabase.class) {
                // Second check inside the lock: two threads can both pass the first check, but
                // only the one that enters first builds the database, and the other then finds
                // instance already set.
                if (instance == null) {
                    instance = Room.databaseBuilder(AppDelegate.getAppContext(), WeatherCardCacheDatabase.class,
                            "weather_card_cache").fallbackToDestructiveMigration().allowMainThreadQueries().build();
                }
            }
        }
        return instance;
    }
}

/*
 * Holds one lazily built Room database of card responses, with card lists stored through the
 * Parcel converter; every caller of getDatabase shares that instance.
 */
package com.dradenix.card.mainpage.data

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dradenix.http.card.NewCardResp
import com.dradenix.tool.AppDelegate

@Database(entities = [NewCardResp::class], version = 6)
@TypeConverters(MainPageCardDataConverter::class)
abstract class MainPageCardDatabase : RoomDatabase() {

    companion object {
        private val databaseLazy: Lazy<MainPageCardDatabase> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // If the version changes and there is no migration, the tables are dropped and
            // rebuilt, so cached cards are gone until the next fetch.
            Room.databaseBuilder(AppDelegate.getAppContext(), MainPageCardDatabase::class.java, "main_page_card")
                .fallbackToDestructiveMigration()
                .build()
        }

        fun getDatabase() = databaseLazy.value
    }

    abstract fun cardDao(): MainPageCardDao
}

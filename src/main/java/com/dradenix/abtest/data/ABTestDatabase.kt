/*
 * Room database holding the ABExpServerData table in a file named "ABTest". A single instance is
 * built once under a synchronized lazy and shared by every caller, and a version mismatch drops
 * the stored data.
 */
package com.dradenix.abtest.data

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dradenix.http.ab.ABExpServerData
import com.dradenix.tool.AppDelegate

/**
 * AB 实验数据库
 */
@Database(entities = [ABExpServerData::class], version = 1)
abstract class ABTestDatabase : RoomDatabase() {

    companion object {
        private val database: Lazy<ABTestDatabase> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Room.databaseBuilder(AppDelegate.getAppContext(), ABTestDatabase::class.java, "ABTest")
                    .fallbackToDestructiveMigration().build()
        }

        fun getDatabase() = database.value
    }

    abstract fun testDao(): ABTestDataDao
}

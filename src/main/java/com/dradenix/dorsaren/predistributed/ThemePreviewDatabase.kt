/*
 * Room database at schema version 1 that holds the preview and update tables and exposes their
 * single DAO.
 */
package com.dradenix.dorsaren.predistributed

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = arrayOf(ScenePreviewModel::class, ScenePreviewUpdate::class), version= 1)
abstract class ThemePreviewDatabase :  RoomDatabase() {
  abstract fun scenePreviewDataDao(): ScenePreviewDataDao
}

/*
 * Room DAO for preview rows and per-theme data hashes. replaceTheme swaps a theme's rows and its
 * hash inside one transaction, so readers never see a half-replaced theme.
 */
package com.dradenix.dorsaren.predistributed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface ScenePreviewDataDao {

  /**
   * REPLACE matters only for rows carrying an existing _id, because null ids get fresh keys.
   */
  @Insert (onConflict = OnConflictStrategy.REPLACE)
  fun insertPreviews(previews:List<ScenePreviewModel>)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertUpdate(update: ScenePreviewUpdate)

  /**
   * A row is active only when its end time is strictly after currentTime.
   */
  @Query("SELECT * FROM scene_preview_model WHERE themeId = :themeId AND resourceEndTime> :currentTime ")
  fun queryActiveScenes(currentTime: Long, themeId:String):List<ScenePreviewModel>

  @Query("DELETE  FROM scene_preview_model WHERE themeId = :themeId")
  fun deleteByThemeId(themeId:String)

  /**
   * Returns null when the theme has no stored hash yet.
   */
  @Query("SELECT dataHash FROM scene_preview_update WHERE themeID = :themeId")
  fun  queryDataHash(themeId: String):String?

  @Transaction
  fun replaceTheme(themeId: String, result: List<ScenePreviewModel>, scenePreviewUpdate: ScenePreviewUpdate) {
    // Deleting first removes rows missing from the new result, because inserts with null ids would
    // otherwise add duplicates.
    deleteByThemeId(themeId)
    insertPreviews(result)
    insertUpdate(scenePreviewUpdate)
  }
}

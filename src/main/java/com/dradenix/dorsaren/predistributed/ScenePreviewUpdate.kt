/*
 * Room row keeping one data hash per theme, keyed by theme id so a later insert replaces it.
 */
package com.dradenix.dorsaren.predistributed

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "scene_preview_update")
class ScenePreviewUpdate(
  @PrimaryKey
  val themeID:String,
  val dataHash:String
)

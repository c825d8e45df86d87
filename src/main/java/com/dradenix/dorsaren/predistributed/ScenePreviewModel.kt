/*
 * Room row for one preview resource of a theme with its validity window; _id stays null so Room
 * assigns a key on insert.
 */
package com.dradenix.dorsaren.predistributed

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "scene_preview_model")
data class ScenePreviewModel(
  val themeId: String,
  val resourceUrl: String,
  val resourceMd5: String,
  val resourceStartTime: Long,
  val resourceEndTime: Long,
  @PrimaryKey(autoGenerate = true)
  var _id:Long? = null
)

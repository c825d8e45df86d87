/*
 * Provides stored scene previews through a Room DAO. Every function gets the DAO from one database
 * named scene_preview. That database is built lazily, so the first call of any function opens it.
 * Main-thread queries are allowed, so each call blocks the thread that makes it.
 */
package com.dradenix.dorsaren.predistributed

import androidx.room.Room
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.log.MJLogger

object ThemePreviewRepository {

    fun findPreviewPath(themeId: String): String? =
        themePreviewDatabase.scenePreviewDataDao().queryDataHash(themeId)

    fun getScenePreviews(id: Long, themeID: String): Collection<ScenePreviewModel> =
        themePreviewDatabase.scenePreviewDataDao().queryActiveScenes(id, themeID)

    fun saveScenePreviews(themeId: String, result: List<ScenePreviewModel>, scenePreviewUpdate: ScenePreviewUpdate) {
        MJLogger.logDebug("ThemePreviewRepository", "theme is $themeId  list size is ${result.size}")

        themePreviewDatabase.scenePreviewDataDao().replaceTheme(themeId, result, scenePreviewUpdate)
    }

    /**
     * Built once, on first access, from the application context, then reused by every function.
     */
    private val themePreviewDatabase by lazy {
        Room.databaseBuilder(
            AppDelegate.getAppContext(),
            ThemePreviewDatabase::class.java, "scene_preview"
        ).allowMainThreadQueries().build()
    }
}

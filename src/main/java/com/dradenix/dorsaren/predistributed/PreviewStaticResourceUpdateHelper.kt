/*
 * Queues downloads of a theme's static preview files while its preview resource has not expired.
 * The file list and base url come from the theme config JSON stored as the resource md5 + ".json"
 * in the theme's folder.
 */
package com.dradenix.dorsaren.predistributed

import com.dradenix.tool.FilePathUtil
import com.dradenix.tool.log.MJLogger
import com.dradenix.dorsaren.data.ThemeConfig

import java.io.File

class PreviewStaticResourceUpdateHelper {

    companion object {
        /**
         * Synchronized on the companion, so concurrent calls submit their downloads one caller at
         * a time.
         */
        @Synchronized
        fun updateStaticResources(preview: ScenePreviewModel) {
            if (preview.resourceEndTime > System.currentTimeMillis()) {
                val configPath = FilePathUtil.getSceneRootPath()  + preview.themeId + File.separator + preview.resourceMd5 + ".json"
                val config = ThemeConfig.ThemeConfigFactory.fromFile(
                        configPath
                )
                // A null config or file list submits nothing, and each entry is passed on as the
                // md5 of a zip to fetch.
                config?.static_file_arr?.forEach {
                    try {
                        PreviewImageDownloadService.submitDownloadTask(preview.themeId, it, config.base_url)
                    } catch ( e:Exception) {
                        MJLogger.e("PreviewStaticResourceUpdateHelper", e)
                    }
                }
            }
        }
    }
}

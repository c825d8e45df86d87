/*
 * Downloads a theme's preview package in the background. submitDownloadTask queues a theme id, md5
 * and base url; the IntentService handles each intent on its worker thread; and downloadTheme
 * fetches base url + md5 + ".zip", compares the archive's MD5 with the expected md5, unzips it
 * into a folder named by the md5 and deletes the archive. Any failure deletes both the archive and
 * that folder. If at least one download succeeded during the service's lifetime, onDestroy posts a
 * SceneSwitchEvent on the default EventBus.
 */
package com.dradenix.dorsaren.predistributed

import android.app.IntentService
import android.content.Intent

import androidx.annotation.Keep

import com.dradenix.download.MJDownLoadManager
import com.dradenix.download.MJDownloadRequest
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.FilePathUtil
import com.dradenix.tool.FileTool
import com.dradenix.tool.MD5Util
import com.dradenix.tool.log.MJLogger
import com.dradenix.dorsaren.SceneSwitchEvent

import java.io.File

import org.greenrobot.eventbus.EventBus

class PreviewImageDownloadService : IntentService("PreviewImageDownloadService") {
    /**
     * Set once any intent's download completes and reset in onCreate, so each service instance
     * starts with no success.
     */
    private var downloadSucceeded = false
    override fun onCreate() {
        super.onCreate()
        downloadSucceeded = false
    }

    /**
     * An IntentService stops itself once its queue is drained, so one event covers every
     * successful download in the batch.
     */
    override fun onDestroy() {
        super.onDestroy()
        MJLogger.d(TAG, "onDestroy")
        if (downloadSucceeded) {
            EventBus.getDefault().post(SceneSwitchEvent())
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        try {
            if (intent != null) {
                val action = intent.action
                if (ACTION_Download == action) {
                    val themeId = intent.getStringExtra(EXTRA_THEME_ID)
                    val md5 = intent.getStringExtra(EXTRA_ITEM_MD5)
                    val baseurl = intent.getStringExtra(EXTRA_BASEURL)
                    // Intents missing any of the three extras are dropped without logging.
                    if (themeId != null && md5 != null && baseurl != null) {
                        downloadTheme(themeId, md5, baseurl)
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions are logged and not rethrown, so later queued intents still run.
            MJLogger.e(TAG, e)
        }
    }

    private fun downloadTheme(
        themeId: String,
        md5: String,
        baseurl: String
    ) {
        MJLogger.d(
            TAG,
            " handle download " + themeId + "  , " + baseurl + md5 + ".zip"
        )
        val previewPath =
            FilePathUtil.getSceneRootPath() + themeId + File.separator + md5 + File.separator + "scene_preview.jpg"
        val blurPath =
            FilePathUtil.getSceneRootPath() + themeId + File.separator + md5 + File.separator + "scene_blur.jpg"
        // Skips the download when scene_preview.jpg and scene_blur.jpg already sit in the md5
        // folder, are non-empty and are images.
        var condition =
            FileTool.areFilesNonEmpty(previewPath, blurPath) && FileTool.areImageFiles(
                previewPath,
                blurPath
            )
        if (condition) {
            return
        }
        val currentThread = Thread.currentThread()
        MJLogger.d(TAG, currentThread.name)
        MJLogger.d(TAG, baseurl + md5 + ".zip")
        // This local flag shadows the field, which is set only at the end when every step
        // succeeded.
        var downloadSucceeded = false
        val dir = File(FilePathUtil.getSceneRootPath() + themeId, md5)
        val zipFile = File(FilePathUtil.getSceneRootPath() + themeId, "$md5.zip")
        val url = "$baseurl$md5.zip"
        val request = MJDownloadRequest(url, zipFile.absolutePath)
        try {
            val downloadTask = MJDownLoadManager.getInstance()
            downloadSucceeded = downloadTask.startDownloadSync(request)
        } catch (e: Exception) {
            MJLogger.e(TAG, e)
        }
        if (downloadSucceeded) {
            val fileMd5 = MD5Util.getFileMD5(zipFile)
            // A mismatched checksum discards the archive and any existing folder for that md5.
            if (md5 == fileMd5) {
                val unZipSucceeded = FileTool.unzipFile(zipFile.absolutePath, dir.absolutePath)
                // Success now needs both the download and the unzip, and the archive is deleted in
                // either case.
                downloadSucceeded = downloadSucceeded && unZipSucceeded
                FileTool.deleteFile(zipFile.absolutePath)
            } else {
                zipFile.delete()
                dir.deleteRecursively()
                MJLogger.d(TAG, "md5 not match " + zipFile.absoluteFile + "file md5 " + fileMd5 + " json md5 " + md5)
                downloadSucceeded = false
            }
        }
        // Failure cleans up the folder as well, so a partial unzip leaves no files behind.
        if (!downloadSucceeded) {
            dir.deleteRecursively()
            zipFile.delete()
        } else {
            this.downloadSucceeded = true
        }
    }


    companion object {
        @Keep
        fun submitDownloadTask(
            themeId: String,
            itemMd5: String,
            baseUrl: String
        ) {
            val intent = Intent(
                AppDelegate.getAppContext(),
                PreviewImageDownloadService::class.java
            )
            intent.action =
                ACTION_Download
            intent.putExtra(EXTRA_THEME_ID, themeId)
            intent.putExtra(EXTRA_ITEM_MD5, itemMd5)
            intent.putExtra(EXTRA_BASEURL, baseUrl)
            try {
                AppDelegate.getAppContext().startService(intent)
            } catch (e: Throwable) {
                MJLogger.e(TAG, e)
            }
        }

        private const val ACTION_Download =
            "com.dradenix.dorsaren.predistributed.action.Download"
        private const val EXTRA_THEME_ID =
            "com.dradenix.dorsaren.predistributed.extra.themeId"
        private const val EXTRA_ITEM_MD5 =
            "com.dradenix.dorsaren.predistributed.extra.itemMD5"
        private const val EXTRA_BASEURL =
            "com.dradenix.dorsaren.predistributed.extra.baseurl"
        private const val TAG = "PreviewImageDownloadService"
    }
}

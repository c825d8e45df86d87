/*
 * Keeps a theme's scene JSON on disk, in a folder named by the theme id and a file named by the
 * expected MD5. updateScene builds that path and downloads only when the file is missing or its
 * hash differs, then hashes the result again. downloadSceneFile removes the target when the
 * download fails. The @Synchronized lock on the object serializes calls, so two threads don't
 * write the same file together.
 */
package com.dradenix.dorsaren.theme

import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.dradenix.download.MJDownLoadManager
import com.dradenix.download.MJDownloadRequest
import com.dradenix.tool.FilePathUtil
import com.dradenix.tool.FileTool
import com.dradenix.tool.MD5Util
import com.dradenix.tool.log.MJLogger
import com.dradenix.dorsaren.data.WeatherScenePreference
import java.io.File
import java.io.IOException

object SceneJsonUpdate {

    /**
     * 下载json文件，失败时删除本地文件
     */
    private fun downloadSceneFile(
        url: String,
        name: String
    ): Boolean {
        val savePath = name
        var result: Boolean
        val downloadRequest = MJDownloadRequest(url, savePath)
        try {
            // Only IOException is caught and turned into false; other exceptions reach the caller.
            result = MJDownLoadManager.getInstance().startDownloadSync(downloadRequest)
        } catch (e: IOException) {
            MJLogger.e("SystemSceneUpdate", e)
            result = false
        }
        if (!result) {
            FileTool.deleteFile(savePath)
        }
        return result
    }

    @Synchronized
    @WorkerThread
    fun updateScene(newSceneUrl: String, newSceneMd5: String, themeId: String): Boolean {
        val sceneJsonLocalUrl: String
        var needUpdate: Boolean
        if (TextUtils.isEmpty(newSceneUrl) || TextUtils.isEmpty(newSceneMd5)) {
            MJLogger.d("SystemSceneUpdate", "server config empty")
            return false
        }
        val weatherScenePreference = WeatherScenePreference()

        // With themeId "42" and md5 "ab12", the path is the scene dir followed by 42/ab12.json, so
        // each hash gets its own file.
        sceneJsonLocalUrl =
            FilePathUtil.getSceneDir() + themeId + File.separator + newSceneMd5 + ".json"

        val localFile = File(sceneJsonLocalUrl)

        //无本地数据需要下载数据
        needUpdate = if (!FileTool.fileExists(sceneJsonLocalUrl)) {

            MJLogger.d("SystemSceneUpdate", " config not the same")
            true
        } else {
            // 比较md5值
            val localMd5 = MD5Util.getFileMd5(localFile)
            val isNotSame = newSceneMd5 != localMd5
            // An empty local hash counts as no update, so a file that can't be hashed is kept. A
            // file with a different non-empty hash is fetched again.
            if (!TextUtils.isEmpty(localMd5) && isNotSame) {
                MJLogger.d("SystemSceneUpdate", "file error")
                true
            } else {
                false
            }
        }

        if (needUpdate) {
            val isDownloadSuccess = downloadSceneFile(newSceneUrl, sceneJsonLocalUrl)
            var isMd5Same = false
            if (isDownloadSuccess) {
                val curMd5 = MD5Util.getFileMd5(File(sceneJsonLocalUrl))
                isMd5Same = newSceneMd5 == curMd5

            }
            return isMd5Same
        } else {
            MJLogger.d("SystemSceneUpdate", "no need to update")
            // Returns false here as on failure, so true means only that a new file was just stored
            // and its hash matched.
            return false
        }
    }

}

/*
 * Keeps the weather scene theme for the theme in use and refreshes its preview data. The theme is
 * built lazily from stored previews, or from one default entry when nothing is stored. Incoming
 * preview models are hashed and saved only when the hash differs from the stored value, and a
 * SceneSwitchEvent is posted. Scene JSON and static resources for scenes that have not started yet
 * are fetched ahead of time. Unlisted non-JSON files are deleted on a pool thread, and one shared
 * instance is reached through Holder.
 */
package com.dradenix.dorsaren

import android.os.SystemClock
import android.text.TextUtils
import com.google.gson.Gson
import com.dradenix.dispatcher.MJDispatchers
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.FileTool
import com.dradenix.tool.MD5Util
import com.dradenix.tool.log.MJLogger
import com.dradenix.tool.thread.MJPools
import com.dradenix.dorsaren.data.SceneData
import com.dradenix.dorsaren.data.WeatherScenePreference
import com.dradenix.dorsaren.predistributed.PreviewModel
import com.dradenix.dorsaren.predistributed.PreviewStaticResourceUpdateHelper
import com.dradenix.dorsaren.predistributed.ScenePreviewModel
import com.dradenix.dorsaren.predistributed.ScenePreviewUpdate
import com.dradenix.dorsaren.predistributed.ThemePreviewRepository
import com.dradenix.dorsaren.theme.SceneJsonUpdate
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MJSceneDataManager private constructor() {

    private val scenePreference = WeatherScenePreference()
    /**
     * Stays null until loadMatchData runs; recycleTheme only clears its cache and leaves the
     * reference set.
     */
    private var sceneTheme: SceneTheme? = null

    /**
     * Synchronized on the manager, so overlapping launches from checkPreviewUpdate run one after
     * another. Upcoming scenes and static files are refreshed before the hash check, so they run
     * even when nothing is saved. Returns true only when the data was saved.
     */
    @Synchronized
    private fun updatePreviewData(themeId: String, model: PreviewModel?): Boolean {
        if (model == null)
            return false
        val themeResponseMd5 = ThemePreviewRepository.findPreviewPath(themeId)
        val gson = Gson()
        val list = model.toModelList()
        // The hash covers the whole model serialized by Gson, so any field change counts as new
        // data.
        val networkMd5 = MD5Util.getMD5(gson.toJson(model))
        updateUpcomingScenes(themeId, list)
        updateStaticFiles(list)
        return if (themeResponseMd5 != networkMd5) {
            MJLogger.d("MJSceneDataManager", "data hash change ,update database")
            ThemePreviewRepository.saveScenePreviews(themeId, list, ScenePreviewUpdate(themeId, networkMd5))
            true
        } else {
            MJLogger.d("MJSceneDataManager", "data hash not change ,no need update")
            false
        }
    }

    /**
     * 对节气主题/系统主题预览进行更新检查，数据有变化时发送场景切换事件
     *
     * @param previewModel
     * @param themeId
     */
    private fun checkPreviewUpdate(previewModel: PreviewModel, themeId: String) {
        // Exceptions are logged and swallowed, so a failed update posts no event.
        GlobalScope.launch {
            try {
                if (updatePreviewData(themeId, previewModel)) {
                    EventBus.getDefault().post(SceneSwitchEvent())
                }
            } catch (e: Exception) {
                MJLogger.e("MJSceneDataManager", e)
            }
        }
    }

    fun checkSystemThemePreview(preview: PreviewModel?) {
        if (preview == null) {
            return
        }
        // System previews are always stored under the default theme id, even when another theme is
        // in use.
        val themeId = scenePreference.defaultThemeId
        checkPreviewUpdate(preview, themeId)
    }

    private fun tryUpdateScene(theme_id: String, json_url: String, json_md5: String) {
        // Low-end devices skip every JSON pre-update.
        if (DeviceTool.isLowEndDevice())
            return

        if (!TextUtils.isEmpty(json_url) && !TextUtils.isEmpty(json_md5) &&
                !TextUtils.isEmpty(theme_id)) {
            updateSceneJson(theme_id, json_url, json_md5)
        }
    }

    /**
     * Checks only the URL and MD5 again; the theme id was checked in tryUpdateScene.
     */
    private fun updateSceneJson(theme_id: String, json_url: String, json_md5: String) {
        if (!TextUtils.isEmpty(json_url) && !TextUtils.isEmpty(json_md5)) {
            SceneJsonUpdate.updateScene(json_url, json_md5, theme_id)
        }
    }

    /**
     * 加载当前匹配的天气数据
     */
    private fun loadMatchData() {
        MJLogger.d("MJSceneDataManager", "load match Data in " + Thread.currentThread().name)
        val start = SystemClock.uptimeMillis()
        val curThemeId = scenePreference.usingThemeId
        // Only previews for the in-use theme are queried, with the current wall-clock time.
        val configs = ThemePreviewRepository.getScenePreviews(System.currentTimeMillis(), curThemeId)

        MJLogger.d("MJSceneDataManager", "db query cost time is " + (SystemClock.uptimeMillis() - start))
        val matchMod: MutableList<ScenePreviewModel> = ArrayList()
        //到现在为止还未取到配置，使用默认配置
        if (configs.isEmpty()) {
            // Setting only the year keeps the other fields of now, so the entry's last value lands
            // in year 9999.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, 9999)
            val defaultTheme = scenePreference.systemConfigMd5
            matchMod.add(ScenePreviewModel(curThemeId, "", defaultTheme, 0, calendar.time.time))
        } else {
            matchMod.addAll(configs)
        }
        // Each call replaces the whole theme, which drops any cache held by the old one.
        sceneTheme = SceneTheme(curThemeId, matchMod)

        MJLogger.d("MJSceneDataManager", "cost time is " + (SystemClock.uptimeMillis() - start))
    }

    private fun updateUpcomingScenes(themeId: String, list: List<ScenePreviewModel>) {
        // 对尚未开始的场景提前更新json
        list.forEach {
            // The current time is read again for each entry, so only scenes starting later than
            // now are pre-fetched.
            if (it.resourceStartTime > System.currentTimeMillis()) {
                tryUpdateScene(themeId, it.resourceUrl, it.resourceMd5)
            }
        }
    }

    private fun updateStaticFiles(list: List<ScenePreviewModel>) {
        // The launch is not awaited, so updatePreviewData returns before the static downloads
        // finish.
        GlobalScope.launch {
            list.forEach {
                if (it.resourceStartTime > System.currentTimeMillis()) {
                    // 预先更新尚未开始的场景的静态资源
                    PreviewStaticResourceUpdateHelper.updateStaticResources(it)
                }
            }
        }
    }

    fun recycleTheme() {
        sceneTheme?.clearSceneCache()
    }

    fun deleteUnusedScenes() {
        // 删除当前主题配置中未列出的非json文件
        MJPools.execute(Runnable {
            // Reads sceneTheme when the task runs; if it is still null, nothing is deleted.
            sceneTheme?.run {
                val sceneDir = themeDir
                val config = currentConfig
                val sceneFiles = File(sceneDir).list()
                // Needs both arrays to be non-null, though only file_arr decides what gets
                // deleted.
                if (config != null && sceneFiles != null
                        && config.file_arr != null && config.match_arr != null) {
                    for (name in sceneFiles) {
                        val isUnused = !config.file_arr.contains(name)
                        if (!TextUtils.isEmpty(name) && isUnused) {
                            //只删除未配置静态资源
                            if (!name.endsWith(".json")) {
                                // The name is appended directly, so themeDir must already end with
                                // a path separator.
                                FileTool.deleteFile(sceneDir + name)
                                MJLogger.d("MJSceneDataManager", "deleteSceneFIle:$name")
                            }
                        }
                    }
                }
            }
        })
    }

    fun findMatchScene(iconId: Int, isDay: Boolean): SceneData {
        if (sceneTheme == null) {
            loadMatchData()
        }
        // The theme is non-null here unless loadMatchData threw.
        val theme = sceneTheme!!
        // The day flag is inverted before it is passed on.
        return theme.matchScene(iconId, !isDay)
    }

    fun resetScene() {
        recycleTheme()
        MJSceneManager.getInstance().refreshScreen()
    }

    fun reload(back: ReloadCallBack?) {
        if (back == null) {
            loadMatchData()
        } else {
            // With a callback, loading runs on GlobalScope and the callback runs on the main
            // dispatcher after it ends. Without one, loading runs on the caller's thread.
            val future = GlobalScope.async {
                loadMatchData()
            }
            GlobalScope.launch(context = MJDispatchers.getMainDispatcher()) {
                future.await()
                back.onReloaded()
            }
        }

    }

    fun updateThemeMd5(json_md5: String) {
        // Throws if no theme has been loaded yet.
        val theme = sceneTheme!!
        theme.removeSceneCache(json_md5)
    }

    fun isDownloadEnabled() = scenePreference.isAnimationEnabled

    fun isUsingSystemTheme() = scenePreference.usingThemeId == scenePreference.defaultThemeId

    interface ReloadCallBack {
        fun onReloaded()
    }

    companion object {

        /**
         * Returns the same instance on every call, created when Holder's companion is first
         * initialized.
         */
        fun getInstance(): MJSceneDataManager {
            return Holder.instance.getManager()
        }
    }

    class Holder private constructor() {

        fun getManager(): MJSceneDataManager {
            return manager
        }

        companion object {
            private val manager = MJSceneDataManager()
            val instance = Holder()
        }
    }
}

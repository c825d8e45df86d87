/*
 * Refreshes a theme that is not the system theme: on an IO thread it requests the detail of the
 * theme in use and hands its topic_resource to checkSystemThemePreview. The work runs under the
 * SceneDataUpgradeHelper class monitor, so it never overlaps other code that locks the same class.
 */
package com.dradenix.dorsaren.update

import com.dradenix.http.scenestore.SceneDetailRequest
import com.dradenix.tool.thread.MJThreadManager
import com.dradenix.tool.thread.ThreadPriority
import com.dradenix.tool.thread.ThreadType
import com.dradenix.tool.thread.wrapper.MJRunnable
import com.dradenix.dorsaren.MJSceneDataManager
import com.dradenix.dorsaren.data.WeatherScenePreference
import com.dradenix.dorsaren.theme.SceneDataUpgradeHelper

/**
 *  未使用系统皮肤时，在IO线程拉取当前皮肤详情并更新资源
 */
object NoSystemSceneUpdater {
    private val preference = WeatherScenePreference()

    fun checkUpdate() {
        if (MJSceneDataManager.getInstance().isUsingSystemTheme()) {
            return
        }
        // Read before scheduling, so the request names the theme that was in use at call time.
        val themeId = preference.getUsingThemeId()
        MJThreadManager.getInstance().execute(object : MJRunnable(ThreadPriority.NORMAL) {
            override fun run() {
                synchronized(SceneDataUpgradeHelper::class.java) {
                    val result = SceneDetailRequest(themeId).executeSync()
                    // A reply for a different theme id is ignored.
                    if (result != null && result.OK() && themeId == result.themeId) {
                        MJSceneDataManager.getInstance().checkSystemThemePreview(result.topic_resource)
                    }
                }
            }
        }, ThreadType.IO_THREAD)

    }
}

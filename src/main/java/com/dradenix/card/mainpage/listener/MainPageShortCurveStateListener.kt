/*
 * Reports on the UI thread when the home page short curve is shown or hidden.
 */
package com.dradenix.card.mainpage.listener

import androidx.annotation.UiThread
import com.dradenix.common.area.AreaInfo

interface MainPageShortCurveStateListener {
    /**
     * 首页小曲线显示状态切换
     */
    @UiThread
    fun onShortCurveStateChanged(currentAreaInfo: AreaInfo?, visible: Boolean)
}

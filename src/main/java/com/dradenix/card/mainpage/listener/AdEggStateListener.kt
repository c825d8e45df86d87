package com.dradenix.card.mainpage.listener

import androidx.annotation.UiThread
import com.dradenix.common.area.AreaInfo

/**
 * 首页彩蛋广告的显示与隐藏
 */
interface AdEggStateListener {
    /**
     * 彩蛋广告状态变更
     */
    @UiThread
    fun onAdEggStateChanged(currentAreaInfo: AreaInfo?, visible: Boolean)
}

package com.dradenix.card.mainpage.listener

import com.dradenix.common.area.AreaInfo

/**
 * 新版气象卡片状态变更
 */
interface MainPageCardStateListener {
    /**
     * 新版气象卡片状态变更
     */
    fun onMainPageCardStateChanged(currentAreaInfo: AreaInfo, visible: Boolean)
}

package com.dradenix.mjad.avatar

import androidx.annotation.UiThread
import com.dradenix.common.area.AreaInfo

/**
 * 动态背景、换膚装扮卡片广告更新监听
 */
interface AvatarDynamicADStateListener {
    /**
     * 头像动态背景组件广告状态变化
     *
     * @param areaInfo 区域信息
     * @param isShow 数据是否可用
     */
    @UiThread
    fun onDynamicADStateChanged(areaInfo: AreaInfo?, isShow: Boolean)
}

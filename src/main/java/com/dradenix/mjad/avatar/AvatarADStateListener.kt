package com.dradenix.mjad.avatar

import androidx.annotation.UiThread
import com.dradenix.common.area.AreaInfo

/**
 * 头像组件广告数据更新监听器
 */
interface AvatarADStateListener {
    /**
     * 头像组件广告状态变化
     *
     * @param areaInfo 区域信息
     * @param isShow 数据是否可用
     */
    @UiThread
    fun onADStateChanged(areaInfo: AreaInfo?, isShow: Boolean)
}

package com.dradenix.mjad.avatar

import androidx.annotation.UiThread
import com.dradenix.common.area.AreaInfo

/**
 * 头像组件装扮更新监听
 */
interface AvatarSuitADStateListener {
    /**
     * 更新头像组件装扮
     * @param areaInfo 区域信息
     * @param isUpdate 是否更新
     */
    @UiThread
    fun onSuitADStateChanged(areaInfo: AreaInfo?,isUpdate : Boolean)
}

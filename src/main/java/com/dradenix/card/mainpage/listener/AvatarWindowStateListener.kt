/*
 * Reports on the UI thread when the avatar window is shown or hidden for an area.
 */
package com.dradenix.card.mainpage.listener

import androidx.annotation.UiThread
import com.dradenix.common.area.AreaInfo

interface AvatarWindowStateListener {
    /**
     * 头像窗口显示状态变更
     */
    @UiThread
    fun onAvatarWindowStateChanged(currentAreaInfo: AreaInfo?, visible: Boolean)

}

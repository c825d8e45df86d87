/*
 * Reports on the UI thread when the background ad becomes visible or hidden.
 */
package com.dradenix.card.mainpage.listener

import androidx.annotation.UiThread
import com.dradenix.common.area.AreaInfo

interface BGADStateListener {
    /**
     * bgAD状态变更
     */
    @UiThread
    fun onBgAdStateChanged(currentAreaInfo: AreaInfo?, visible: Boolean)
}

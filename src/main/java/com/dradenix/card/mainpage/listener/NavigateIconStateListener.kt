/*
 * Separate callbacks for when the home page navigate icon is shown and hidden for an area.
 */
package com.dradenix.card.mainpage.listener

import com.dradenix.common.area.AreaInfo

interface NavigateIconStateListener {
    /**
     * 首页返回小互动显示
     */
    fun onNavigateIconShown(areaInfo: AreaInfo)

    /**
     * 首页返回小互动不显示
     */
    fun onNavigateIconHidden(areaInfo: AreaInfo)
}

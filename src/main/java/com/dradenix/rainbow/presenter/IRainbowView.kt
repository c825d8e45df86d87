/*
 * Callback contract through which the rainbow presenter reports results to its screen: no data, no
 * network, first data, more picture data and refreshed forecast.
 */
package com.dradenix.rainbow.presenter

import com.dradenix.base.MJPresenter
import com.dradenix.rainbow.data.RainbowCombinedData
import com.dradenix.rainbow.data.RainbowForeData

interface IRainbowView : MJPresenter.ICallback {
    fun onNoData()

    fun onNoNet()

    fun onDataReady(rainbowData: RainbowCombinedData)

    fun onRefreshFore(foreData: RainbowForeData?)

    fun onMorePictureData(rainbowData: RainbowCombinedData)
}

/*
 * Backs the nearby leaf spots screen: loadNearbyPage asks the activity-scoped view model for a
 * page, and the nearby data returns through onChanged, which chooses one callback and may prepend
 * a header placeholder spot to the list. Region and location choice come from setNearbyParams,
 * which has to run before loading for its values to be used; page numbering is left to the caller.
 */
package com.dradenix.redleaves.presenter

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradenix.base.MJPresenter
import com.dradenix.http.redleaves.entity.Spot
import com.dradenix.location.MJLocationSource
import com.dradenix.location.provider.HistoryLocationHelper
import com.dradenix.redleaves.LeafNearbyActivity
import com.dradenix.redleaves.data.LeafNearbyViewModel
import com.dradenix.redleaves.data.NearbyData
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.DeviceTool

class LeafNearbyPresenter(callback: LeafNearbyActivity) :
        MJPresenter<LeafNearbyPresenter.Callback>(callback), Observer<NearbyData> {
    interface Callback : ICallback {
        fun onOuterData(data: NearbyData)

        fun onDataInner(data: List<Spot>)

        fun onNoOuterData()

        fun onNoNet()

        fun onServerError()

        fun onDataEmpty()
    }

    /**
     * Stay 0 and false until setNearbyParams is called.
     */
    private var regionId = 0

    private var useLocation = false

    private var viewModel: LeafNearbyViewModel = ViewModelProviders
            .of(callback)
            .get(LeafNearbyViewModel::class.java)

    init {
        viewModel.nearbyLiveData.observe(callback, this)
    }

    /**
     * Order matters: null or failed beats unavailable, which beats responded; a responded value is
     * outer data or empty, and any other value is treated as inner spots with a type 1 header.
     */
    override fun onChanged(data: NearbyData?) {
        // 请求异常
        if (data == null || data.failed) {
            callback.onServerError()
            return
        }
        if (data.unavailable) {
            callback.onDataEmpty()
        } else {
            // In both branches that touch data.spots it must be non-null, since the !! calls throw
            // otherwise.
            if (data.responded) {
                if (data.empty) {
                    callback.onNoOuterData()
                } else {
                    // Only the first page gets a header placeholder, type 7 when refreshed and 4
                    // otherwise, inserted at index 0 of the shared spot list, once: the value
                    // delivered again to a recreated screen's observer has it already.
                    if (data.firstPage) {
                        // 在列表头部插入占位项
                        val spot = Spot()
                        spot.type = if (data.refreshed) 7 else 4
                        if (data.spots!!.firstOrNull()?.type != spot.type) data.spots!!.add(0, spot)
                    }
                    callback.onOuterData(data)
                }
            } else {
                // 在列表头部插入占位项 (once, as above)
                val spot = Spot()
                spot.type = 1
                if (data.spots!!.firstOrNull()?.type != spot.type) data.spots!!.add(0, spot)
                callback.onDataInner(data.spots!!)
            }
        }
    }

    /**
     * The page index is passed through unchanged and without network no request is made. With
     * useLocation the stored AMAP_LOCATION history location is sent, or the fallback coordinate
     * pair when none exists.
     */
    fun loadNearbyPage(pageIndex: Int) {
        if (!DeviceTool.isNetworkAvailable()) {
            callback.onNoNet()
        } else if (useLocation) {
            val location = HistoryLocationHelper.getHistoryLocation(AppDelegate.getAppContext(), MJLocationSource.AMAP_LOCATION)
            viewModel.searchNearby(regionId,
                    location?.longitude ?: -11111.0, location?.latitude
                    ?: -11111.0, pageIndex)
        } else {
            // 搜索-分页搜索
            viewModel.searchNearby(regionId,
                    -11111.0, -11111.0, pageIndex)
        }
    }

    /**
     * 设置请求参数
     */
    fun setNearbyParams(
            regionId: Int,
            useLocation: Boolean
    ) {
        this.regionId = regionId
        this.useLocation = useLocation
    }

    companion object
}

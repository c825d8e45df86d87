/*
 * Fetches live-view data for a longitude and latitude and passes the outcome to the view callback:
 * a list with at least one entry shows the live view, while a null or empty list, or a failed
 * request, shows the empty view.
 */
package com.dradenix.sakura.detail

import com.dradenix.base.MJPresenter
import com.dradenix.http.sakura.SakuraLiveViewRequest
import com.dradenix.http.sakura.entity.SakuraLiveResp
import com.dradenix.requestcore.MJBaseHttpCallback
import com.dradenix.requestcore.MJException

class DetailLiveViewPresenter(callback: DetailLiveViewPresenter.SakuraDetailLiveView) :
        MJPresenter<DetailLiveViewPresenter.SakuraDetailLiveView>(callback) {

    /**
     * Longitude comes first and latitude second, in the same order the request constructor takes
     * them.
     */
    fun requestLiveView(lon: Double, lat: Double) {
        SakuraLiveViewRequest(lon, lat).execute(object : MJBaseHttpCallback<SakuraLiveResp>() {
            override fun onSuccess(result: SakuraLiveResp) {
                if (result.list != null && result.list!!.isNotEmpty()) {
                    callback.showLiveView(result)
                } else {
                    callback.showEmptyView()
                }
            }

            override fun onFailed(e: MJException) {
                callback.showEmptyView()
            }

        })
    }

    /**
     * Each onSuccess or onFailed call above leads to exactly one of these two methods.
     */
    interface SakuraDetailLiveView : MJPresenter.ICallback {
        fun showLiveView(liveResp: SakuraLiveResp)
        fun showEmptyView()
    }
}

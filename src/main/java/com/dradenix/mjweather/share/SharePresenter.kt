/*
 * Fetches the share data once per call and reports to the callback. onShareLoaded runs only when
 * the response is non-null and OK(); a null response, one that is not OK, or a failed request all
 * go to onShareFailed.
 */
package com.dradenix.mjweather.share

import com.dradenix.base.MJPresenter
import com.dradenix.http.weather.MainShareRequest
import com.dradenix.http.weather.entity.MainShare
import com.dradenix.requestcore.MJBaseHttpCallback
import com.dradenix.requestcore.MJException

class SharePresenter constructor(callback: Callback) : MJPresenter<SharePresenter.Callback>(callback) {

    fun loadShareData() {
        MainShareRequest().enqueue(object : MJBaseHttpCallback<MainShare>() {
            override fun onSuccess(mainShare: MainShare?) {
                if (mainShare != null && mainShare.OK()) {
                    callback.onShareLoaded(mainShare)
                } else {
                    callback.onShareFailed()
                }
            }

            override fun onFailed(e: MJException?) {
                callback.onShareFailed()
            }

        })
    }

    interface Callback : MJPresenter.ICallback {

        fun onShareLoaded(mainShare: MainShare)

        fun onShareFailed()
    }
}

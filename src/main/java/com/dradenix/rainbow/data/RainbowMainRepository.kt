/*
 * Starts the rainbow screen's HTTP requests and routes every outcome into live data. The forecast,
 * picture and share requests report to the RainbowCombinedLiveData passed in. Failures and
 * rejected responses are delivered as null, so the combined data still counts that source as
 * loaded. The caller must pass the same combined instance to all three requests for the first
 * publish to happen. requestReport feeds a separate forecast live data object owned here.
 */
package com.dradenix.rainbow.data

import android.text.TextUtils

import com.dradenix.http.rainbow.RainbowForecast
import com.dradenix.http.rainbow.RainbowForecastRequest
import com.dradenix.http.rainbow.RainbowReportRequest
import com.dradenix.http.snsforum.RainbowPicListRequest
import com.dradenix.http.snsforum.entity.RainbowPicList
import com.dradenix.http.weather.MainShareRequest
import com.dradenix.http.weather.entity.MainShare
import com.dradenix.requestcore.MJBaseHttpCallback
import com.dradenix.requestcore.MJException
import com.dradenix.requestcore.MJHttpCallback
import com.dradenix.tool.log.MJLogger

/**
 * @Desc 彩虹主页面的数据请求
 * @ClassPath com.dradenix.rainbow.data.RainbowMainRepository
 */
class RainbowMainRepository {

    /**
     * Created on first access, which may be the requestReport callback itself.
     */
    public val mForeLiveData: RainbowForeLiveData by lazy {
        RainbowForeLiveData()
    }

    public fun requestReport() {
        RainbowReportRequest().enqueue(object : MJHttpCallback<RainbowForecast>() {
            override fun onSuccess(response: RainbowForecast?) {
                // A null response or one that fails OK() takes the failure path, delivering null
                // with refresh set to false.
                if (response == null || !response.OK()) {
                    onFailed(null)
                    return
                }
                mForeLiveData.onForecast(response, true)
            }

            override fun onFailed(e: MJException?) {
                mForeLiveData.onForecast(null, false)
            }
        })
    }

    public fun requestRainbowData(liveData: RainbowCombinedLiveData) {
        RainbowForecastRequest().enqueue(object : MJHttpCallback<RainbowForecast>() {
            override fun onSuccess(response: RainbowForecast?) {
                if (response == null || !response.OK()) {
                    onFailed(null)
                    return
                }
                // An empty rainbow list is only logged; the response is still delivered with
                // refresh set to true.
                if (response.rainbows == null || response.rainbows.isEmpty()) {
                    MJLogger.w(TAG, "requestRainbowData onSuccess but rainbows empty");
                } else {
                    MJLogger.i(TAG, "requestRainbowData onSuccess");
                }
                liveData.onForecast(response, true)
            }

            override fun onFailed(e: MJException?) {
                MJLogger.d(TAG, "requestRainbowData failed", e)
                liveData.onForecast(null, false)
            }
        })
    }

    /**
     * 请求彩虹图片
     */
    public fun requestRainbowPic(pageCursor: String?, liveData: RainbowCombinedLiveData) {
        // Pages hold 20 items; a null or empty cursor asks for the first page.
        RainbowPicListRequest(20, pageCursor).enqueue(object : MJHttpCallback<RainbowPicList>() {
            override fun onSuccess(response: RainbowPicList?) {
                if (response?.picture_list == null || response!!.picture_list.isEmpty()) {
                    MJLogger.w(TAG, "requestRainbowPic onSuccess but list empty");
                } else {
                    MJLogger.i(TAG, "requestRainbowPic onSuccess")
                }
                // The cursor decides how the result is merged. With no cursor it is the first page
                // and counts toward readiness; with a cursor it is an appended page that is
                // published on its own. A null response is passed on as well.
                liveData.onPictures(response, !TextUtils.isEmpty(pageCursor))
            }

            override fun onFailed(e: MJException?) {
                MJLogger.d(TAG, "requestRainbowPic failed", e)
                // A failed first page still marks pictures as loaded, so the combined publish is
                // not held back.
                liveData.onPictures(null, !TextUtils.isEmpty(pageCursor))
            }
        })
    }

    /**
     * 请求分享图片及文案
     */
    fun requestRainbowShare(liveData: RainbowCombinedLiveData) {
        MainShareRequest(true).enqueue(object : MJBaseHttpCallback<MainShare>() {

            override fun onSuccess(t: MainShare?) {
                // Missing images, drafts or titles are only logged; the object, even null, is
                // delivered as it is.
                if ((t?.images == null || t.images.isEmpty()) || (t?.drafts == null
                                || t.drafts.isEmpty()) || (t?.titles == null
                                || t.titles.isEmpty())) {
                    MJLogger.w(TAG, "requestRainbowShare onSuccess but share data empty")
                } else {
                    MJLogger.i(TAG, "requestRainbowShare onSuccess");
                }
                liveData.onShare(t);
            }

            override fun onFailed(e: MJException?) {
                MJLogger.d(TAG, "requestRainbowShare failed", e);
                // Null marks share data as loaded, so the combined data can still publish without
                // it.
                liveData.onShare(null);
            }
        });
    }

    companion object {
        private const val TAG = "RainbowMainRepository"
    }

}

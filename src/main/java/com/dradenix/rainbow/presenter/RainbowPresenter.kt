/*
 * Connects a RainbowActivity to a RainbowMainViewModel scoped to it and forwards the view model's
 * results to the IRainbowView callback. The forecast stream is subscribed once at construction.
 * requestData checks the network, records the key and subscribes the presenter to the combined
 * LiveData for that key. onChanged keeps the latest result and picks the callback based on whether
 * a key was given. shareRainbow reuses that kept result, and pickPhoto opens the photo picker.
 */
package com.dradenix.rainbow.presenter

import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradenix.base.MJPresenter
import com.dradenix.camera.PhotoActivity
import com.dradenix.camera.model.CropOptions
import com.dradenix.camera.model.GalleryOptions
import com.dradenix.newliveview.R
import com.dradenix.newliveview.base.LiveViewPrefer
import com.dradenix.rainbow.RainbowActivity
import com.dradenix.rainbow.RainbowShareActivity
import com.dradenix.rainbow.data.RainbowCombinedData
import com.dradenix.rainbow.data.RainbowForeData
import com.dradenix.rainbow.data.RainbowMainViewModel
import com.dradenix.tool.DeviceTool

class RainbowPresenter(callback: RainbowActivity) : MJPresenter<IRainbowView>(callback), Observer<RainbowCombinedData> {
    /**
     * The lookup runs on first access, and the init block below reads viewModel, so it is resolved
     * during construction.
     */
    private val viewModelLazy = lazy {
        ViewModelProviders.of(callback).get(RainbowMainViewModel::class.java)
    }

    private val viewModel: RainbowMainViewModel
        get() = viewModelLazy.value

    /**
     * Null or empty means a first load; any other value marks the results as more pictures.
     */
    private var requestKey: String? = null
    /**
     * Last delivered result, possibly null, read later by shareRainbow.
     */
    private var combinedData: RainbowCombinedData? = null

    init {
        viewModel.getForeLiveData().observe(this.callback as RainbowActivity, Observer<RainbowForeData> {
            this.callback.onRefreshFore(it)
        })
    }

    override fun onChanged(rainbowData: RainbowCombinedData?) {
        combinedData = rainbowData
        // A null result or one with refresh false is reported as no data.
        if (rainbowData == null || !rainbowData.refresh) {
            callback.onNoData()
        } else {
            // For example, requestData(null) leads to onDataReady, while requestData("abc") leads
            // to onMorePictureData.
            if (TextUtils.isEmpty(requestKey)) {
                callback.onDataReady(rainbowData)
            } else {
                callback.onMorePictureData(rainbowData)
            }
        }
    }

    fun requestData(key: String?) {
        if (!DeviceTool.isNetworkAvailable()) {
            callback.onNoNet()
            return
        }
        // This is set before observe, because LiveData can deliver a held value right away and
        // onChanged reads requestKey.
        requestKey = key
        val liveData = viewModel.getCombinedLiveData(key)
        // removeObservers(activity) drops every observer tied to that owner, so repeated requests
        // do not stack registrations and onChanged runs once per value.
        if (liveData.hasObservers()) {
            liveData.removeObserver(this)
            liveData.removeObservers(callback as RainbowActivity)
        }
        liveData.observe(callback as RainbowActivity, this)
    }

    fun clearCache() {
        viewModel.clear()
    }

    fun shareRainbow() {
        // With no result yet, the share screen is started with all four arguments null.
        if (combinedData == null) {
            RainbowShareActivity.start(callback as RainbowActivity, null, null, null, null)
        } else {
            RainbowShareActivity.start(callback as RainbowActivity, combinedData!!.shareImages, combinedData!!.shareDrafts, combinedData!!.shareTitles, combinedData!!.shareOrder)
        }
    }

    fun pickPhoto() {
        val liveViewPrefer = LiveViewPrefer.getInstance()
        val selectPicCount = liveViewPrefer.getPhotoSelectLimit()
        // A stored limit of 0 is treated as unset and falls back to 3; any other value is used as
        // is.
        val limit = if (selectPicCount == 0) 3 else selectPicCount
        val galleryOptions = GalleryOptions.Builder()
                .single(false)
                .limit(limit)
                .useGallery(false)
                .build()

        val cropOptions = CropOptions.Builder()
            .aspectX(0)
            .aspectY(0)
            .outputX(0)
            .outputY(0)
            .build()

        PhotoActivity.takePhoto(callback as RainbowActivity, DeviceTool.getString(R.string.please_select), galleryOptions,
            cropOptions
        )
    }
}

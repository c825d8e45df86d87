/*
 * Gathers leaf page pieces into one shared LeafData and emits it only after pictures, result and
 * city groups have each arrived once, even as null; from then on each of those three updates emits
 * again. Banner, address and tips are stored without emitting, so they reach observers only with
 * the next emit.
 */
package com.dradenix.redleaves.data

import androidx.lifecycle.MediatorLiveData
import com.dradenix.http.redleaves.entity.LeafResult
import com.dradenix.http.snsforum.entity.WaterFallPicture
import com.dradenix.http.sunstroke.bean.SunstrokeCitysBean

/**
 * Emits the leaf data once pictures, result and city groups have all arrived.
 */

class LeafLiveData : MediatorLiveData<LeafData>() {

    private val mLeafData by lazy { LeafData() }

    private var mPictureReady = false

    private var mLeafResultReady = false

    private var mCitysReady = false

    /**
     * The flags are never reset, and the same LeafData instance is emitted each time, so observers
     * see in-place changes.
     */
    private fun post() {
        if (mPictureReady && mLeafResultReady && mCitysReady) {
            value = mLeafData
        }
    }

    fun updatePictures(
        shares: MutableList<WaterFallPicture>?,
        title: String?,
        timeStamp: Long
    ) {
        mPictureReady = true
        mLeafData.pictures = shares
        mLeafData.title = title
        mLeafData.timestamp = timeStamp

        post()
    }

    fun updateBanner(bannerData: BannerData?) {
        mLeafData.banner = bannerData
    }

    fun updateCityGroups(cityGroups: LinkedHashMap<String, MutableList<SunstrokeCitysBean.CityInfo>>?) {
        mCitysReady = true
        mLeafData.cityGroups = cityGroups

        post()
    }

    fun updateResult(result: LeafResult?, preHot: Boolean) {
        mLeafData.result = result
        mLeafData.ready = preHot
        mLeafResultReady = true

        post()
    }

    fun updateAddress(address: String?) {
        mLeafData.address = address
    }

    fun updateTips(tips: String?) {
        mLeafData.tips = tips
    }
}

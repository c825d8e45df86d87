/*
 * Gives the UI the nearby live data of its own LeafRepository and routes nearby searches by type.
 */
package com.dradenix.redleaves.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * 附近数据请求
 */

class LeafNearbyViewModel(application: Application) : AndroidViewModel(application) {

    private val mRepository by lazy { LeafRepository() }

    private val mNearbyLive by lazy { mRepository.nearbyLiveData }

    val nearbyLiveData: MutableLiveData<NearbyData>
        get() = mNearbyLive

    /**
     * Type 1 goes to searchFirstPage; any other type loads the given page, so type 2 with page 3
     * calls loadNearbyPage(3, lat, lon, false).
     */
    fun searchNearby(page: Int, lat: Double, lon: Double, type: Int) {
        if (type == 1) {
            mRepository.searchFirstPage(page, lat, lon)
        } else {
            mRepository.loadNearbyPage(page, lat, lon, false)
        }
    }
}

/*
 * Keeps one CountryData and republishes it on every spot update; the paging and loaded flags
 * change without emitting and reach observers only with the next updateSpots call.
 */
package com.dradenix.redleaves.data

import androidx.lifecycle.MutableLiveData
import com.dradenix.http.redleaves.entity.RLSearchResponse

/**
 * country live data
 */

class CountryLiveData : MutableLiveData<CountryData>() {

    private val countryData by lazy { CountryData() }

    fun updateSpots(resp: RLSearchResponse?, refresh: Boolean) {
        countryData.refreshing = refresh
        // A null response clears the spots.
        countryData.spots = resp?.attractions
        value = countryData
    }

    fun updateHasMore(hasMore: Boolean) {
        countryData.hasMore = hasMore
    }

    fun updateLoaded(loaded: Boolean) {
        countryData.loaded = loaded
    }
}

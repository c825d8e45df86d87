/*
 * Publishes nearby results by changing one shared NearbyData and reassigning it as value, so flags
 * from earlier calls stay until overwritten.
 */
package com.dradenix.redleaves.data

import androidx.lifecycle.MutableLiveData
import com.dradenix.http.redleaves.entity.RLSearchResponse

class NearbyLiveData : MutableLiveData<NearbyData>() {

    private val nearbyDataLazy = lazy { NearbyData() }
    private val nearbyData: NearbyData get() = nearbyDataLazy.value

    fun applySearchResult(response: RLSearchResponse?, failed: Boolean) {
        nearbyData.failed = failed
        // A null response or null attractions marks the data unavailable and keeps the previous
        // spots.
        if (response?.attractions == null) {
            nearbyData.unavailable = true
        } else {
            nearbyData.unavailable = false
            nearbyData.spots = response.attractions
        }
        value = nearbyData
    }

    fun applyNearbyPage(
            response: RLSearchResponse?,
            showRefreshing: Boolean,
            firstPage: Boolean,
            failed: Boolean
    ) {
        if (showRefreshing) {
            if (response?.attractions == null) {
                // A refresh with no attractions is reported as a plain unavailable search result,
                // leaving firstPage, responded and empty untouched.
                return applySearchResult(null, failed)
            }
            nearbyData.refreshed = true
        }
        nearbyData.firstPage = firstPage
        nearbyData.responded = true
        if (response?.attractions.isNullOrEmpty()) {
            nearbyData.empty = true
            nearbyData.spots = null
        } else {
            nearbyData.empty = false
            nearbyData.unavailable = false
            nearbyData.spots = response?.attractions
            // hasMore only changes on non-empty pages: 20 or more attractions sets it, while 12,
            // for example, clears it.
            nearbyData.hasMore = (response?.attractions?.size ?: 0) >= 20
        }
        value = nearbyData
    }
}

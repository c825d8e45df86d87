/*
 * Mutable snapshot that NearbyLiveData reuses and republishes: the current spots plus flags from
 * the latest responses.
 */
package com.dradenix.redleaves.data

import com.dradenix.http.redleaves.entity.Spot

class NearbyData {
    var spots: MutableList<Spot>? = null
    var unavailable = false
    var firstPage = false
    var responded = false
    var refreshed = false
    var failed = false
    var empty = false
    var hasMore = false
}

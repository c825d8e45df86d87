/*
 * Mutable state for the country spot list: the current spots plus loading, paging and refresh
 * flags.
 */
package com.dradenix.redleaves.data

import com.dradenix.http.redleaves.entity.Spot

/**
 * country data
 */

class CountryData {

    var spots: MutableList<Spot>? = null

    var loaded: Boolean = false

    var hasMore: Boolean = false

    var refreshing: Boolean = false
}

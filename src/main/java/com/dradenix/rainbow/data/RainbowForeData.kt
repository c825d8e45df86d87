/*
 * Immutable holder of one forecast result; rainbowList is only another name for rainbows and
 * returns that same list, so a change through either shows in both.
 */
package com.dradenix.rainbow.data

import com.dradenix.http.rainbow.RainbowForecast

/**
 * 彩虹预报: the valid rainbows of one forecast answer. success is false when the request failed;
 * isSubscribe marks a forecast that still shows yesterday's rainbows.
 */
class RainbowForeData(
        val success: Boolean,
        val rainbows: MutableList<RainbowForecast.Rainbow>?,
        val isSubscribe: Boolean
) {
    val rainbowList: MutableList<RainbowForecast.Rainbow>?
        get() = rainbows
}

/*
 * Turns each forecast callback into one RainbowForeData value, so observers only ever see filtered
 * lists.
 */
package com.dradenix.rainbow.data

import androidx.lifecycle.LiveData
import com.dradenix.http.rainbow.RainbowForecast

/**
 * Publishes each forecast answer as a RainbowForeData; rainbows that fail valid() are dropped.
 * postValue makes it callable from network callback threads.
 */
class RainbowForeLiveData : LiveData<RainbowForeData>() {

    fun onForecast(forecast: RainbowForecast?, success: Boolean) {
        // A null forecast always posts a failure with no list, whatever success says.
        if (forecast == null) {
            postValue(RainbowForeData(false, null, false))
            return
        }
        val rainbows = ArrayList<RainbowForecast.Rainbow>()
        // A null rainbows list gives an empty, non-null list.
        forecast.rainbows?.filterTo(rainbows) { it.valid() }
        // Only the first kept rainbow decides isSubscribe: [invalid, valid with isYesterday 1]
        // gives one rainbow and true, and an empty list gives false.
        postValue(RainbowForeData(success, rainbows, rainbows.isNotEmpty() && rainbows[0].isYesterday == 1))
    }
}

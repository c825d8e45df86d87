package com.dradenix.rainbow

import com.dradenix.base.MJActivity
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager

abstract class RainbowBaseActivity : MJActivity() {
    /**
     * When the page was opened; the stay logged on stop is measured from here.
     */
    protected val startTime = System.currentTimeMillis()

    /**
     * Logs the time since startTime every time the activity stops.
     */
    override fun onStop() {
        super.onStop()
        EventManager.getInstance().logEventWithParams(EVENT_TAG.RAINBOW_TIME_OF_STAY, (System.currentTimeMillis() - startTime).toString())
    }
}

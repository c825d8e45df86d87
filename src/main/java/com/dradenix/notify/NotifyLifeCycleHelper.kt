/*
 * Registers a NotifyServiceStarter with APIManager as the INotifyAPI implementation.
 */
package com.dradenix.notify

import com.dradenix.api.APIManager
import com.dradenix.iapi.notify.INotifyAPI

object NotifyLifeCycleHelper {

    fun register() {
        APIManager.register(INotifyAPI::class.java, NotifyServiceStarter())
    }
}

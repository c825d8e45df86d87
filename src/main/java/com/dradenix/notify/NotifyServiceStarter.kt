/*
 * Implements INotifyAPI by starting NotifyService with the application context from AppDelegate.
 */
package com.dradenix.notify

import com.dradenix.iapi.notify.INotifyAPI
import com.dradenix.tool.AppDelegate

class NotifyServiceStarter : INotifyAPI {
    override fun startNotify() {
        NotifyService.startNotify(AppDelegate.getAppContext())

    }
}

/*
 * Syncs the system's notification channels with the MJNotificationChannel enum on Android O and
 * later. Enabled entries are created from their fields, and disabled ones are deleted by id. Below
 * O nothing happens, since channels do not exist there.
 */
package com.dradenix.base.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.log.MJLogger

/**
 * notification channel 管理类
 */
class MJNotifationChannelManager {

    companion object {

        @JvmStatic
        fun createNotificationChannels() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    val notificationManager = AppDelegate.getAppContext().
                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Each entry is visited on every call, so turning an entry's enable flag off
                    // removes its channel the next time this runs.
                    for (channel in MJNotificationChannel.values()) {
                        if (channel.enable) {
                            createChannel(AppDelegate.getAppContext(), channel)
                        } else {
                            notificationManager.deleteNotificationChannel(channel.channelId)
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, such as the system service cast, is logged and ends the loop,
                    // so entries after the failing one are left untouched.
                    MJLogger.e("MJNotifationChannelManager", e)
                }
            }
        }

        /**
         * The second version check keeps the O-only NotificationChannel calls guarded on their
         * own, even though the caller already checked.
         */
        private fun createChannel(context: Context, channel: MJNotificationChannel) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = channel.channelName
                val description = channel.channelDesp
                val importance = channel.importance
                val mChannel = NotificationChannel(channel.channelId, name, importance)
                mChannel.description = description
                mChannel.enableVibration(channel.vibrate)
                mChannel.enableLights(channel.lights)
                val notificationManager = context.getSystemService(NotificationManager::class.java)
                notificationManager?.createNotificationChannel(mChannel)
            }
        }
    }


}

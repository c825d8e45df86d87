/*
 * Builds a PendingIntent that starts a service inside this app's own package. The caller's Intent
 * is changed in place by setPackage before it is wrapped.
 */
package com.dradenix.appwidget.intent

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * 插件的service适配工具类
 */
object MJAppWidgetPendingIntentFactory {
    /**
     * 使用这种加包名显示调用的方式强制打开插件进程
     */
    @JvmStatic
    fun createPendingIntent(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent? {
        // From Android O the service is started as a foreground service, which must then call
        // startForeground.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setPackage(context.packageName)
            PendingIntent.getForegroundService(context, requestCode, intent, flags)
        } else {
            intent.setPackage(context.packageName)
            PendingIntent.getService(context, requestCode, intent, flags)
        }
    }
}

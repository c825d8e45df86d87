/*
 * Lists the notification channels the app declares. Each entry's fields become the channel's
 * visible name, description, id, importance, vibration and lights when the manager creates it, and
 * enable decides between creating and deleting it.
 */
package com.dradenix.base.notify

import android.app.NotificationManager

/**
 * 通知渠道管理，控制所有渠道的开关
 * 开关默认打开，关掉后不再管理其渠道的消息
 */
enum class MJNotificationChannel(
    /**
     * 用户可见名称
     */
    val channelName: String,
    /**
     * 用户可见描述
     */
    val channelDesp: String,
    /**
     * channel对应的id
     */
    val channelId: String,
    /**
     * 优先级
     */
    val importance: Int,
    /**
     * 是否震动
     */
    val vibrate: Boolean = false,
    /**
     * 是否点亮
     */
    val lights: Boolean = false,
    /**
     * 是否打开
     */
    val enable: Boolean = true
) {
    WEATHER("实况天气", "实况天气和预报天气","weather", NotificationManager.IMPORTANCE_LOW),
    /**
     * Disabled, so the manager deletes the ad_download channel instead of creating it.
     */
    AD_APP_DOWNLOAD("下载通知", "应用下载通知","ad_download", NotificationManager.IMPORTANCE_LOW,enable = false),
    APP_WIDGET("桌面widget更新", "插件更新通知", "app_widget",NotificationManager.IMPORTANCE_LOW),
    PUSH("推送通知", "推送通知", "app_push", NotificationManager.IMPORTANCE_DEFAULT,vibrate = true,lights = true),
  MJ_DOWNLOAD_MANAGER("下载进度通知","下载进度通知", "mj_download_manager",NotificationManager.IMPORTANCE_LOW)
}

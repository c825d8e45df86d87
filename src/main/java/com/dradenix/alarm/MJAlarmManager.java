/*
 * Wraps the system AlarmManager so callers choose a trigger type from an enum and get the most
 * exact scheduling call their Android version offers. setAlarm goes through setAlarmInternal.
 * cancelAlarm removes whatever was registered with an equal PendingIntent. Both paths do nothing
 * when the alarm service is unavailable.
 */
package com.dradenix.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.dradenix.tool.log.MJLogger;

/**
 * 使用AlarmManager封装一下，处理版本适配
 */
public class MJAlarmManager {
    /**
     * 类似 AlarmManager中的 TYPE_XXX常量定义
     */
    public enum TriggerType {
        /**
         * Each constant wraps the matching AlarmManager type: RTC types use wall-clock epoch time,
         * ELAPSED_REALTIME types count from boot, and the WAKEUP variants wake the device.
         */
        TRIGGER_TYPE_WAKEUP_CURRENT_TIME_MILLIS(AlarmManager.RTC_WAKEUP),
        TRIGGER_TYPE_CURRENT_TIME_MILLIS(AlarmManager.RTC),
        TRIGGER_TYPE_WAKEUP_BOOT_TIME_MILLIS(AlarmManager.ELAPSED_REALTIME_WAKEUP),
        TRIGGER_TYPE_BOOT_TIME_MILLIS(AlarmManager.ELAPSED_REALTIME);

        private int mType;

        public int getType() {
            return mType;
        }

        TriggerType(int type) {
            mType = type;
        }

    }

    /**
     * 取消alarm
     */
    public static void cancelAlarm(Context context, PendingIntent operation) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null && operation != null) {
            manager.cancel(operation);
        }
    }

    /**
     * 兼容版本下的设置alarm事件
     */
    public static void setAlarm(Context context, TriggerType type, long triggerAtMillis,
                                PendingIntent operation) {
        // Plain exact scheduling, never the alarm-clock path.
        setAlarmInternal(context, type, triggerAtMillis, operation, false);
    }

    /**
     * 按系统版本选择设置alarm的方式，isForClock 为 true 时按闹钟设置
     */
    @SuppressLint("NewApi")
    public static void setAlarmInternal(Context context, TriggerType type,
                                        long triggerAtMillis, PendingIntent operation, boolean isForClock) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            int version = Build.VERSION.SDK_INT;
            // On API 21 and up the clock path uses setAlarmClock, which takes wall-clock time and
            // has no type parameter; operation doubles as the show intent. Below API 21 a clock
            // request falls through to the exact paths.
            if (isForClock && version >= Build.VERSION_CODES.LOLLIPOP) {
                manager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, operation),
                        operation);
            } else {
                // API 23 and up may fire while the device idles, API 19 to 22 use setExact, and
                // older releases only have set.
                if (version >= Build.VERSION_CODES.M) {
                    manager.setExactAndAllowWhileIdle(type.getType(), triggerAtMillis, operation);
                } else if (version >= Build.VERSION_CODES.KITKAT) {
                    manager.setExact(type.getType(), triggerAtMillis, operation);
                } else {
                    manager.set(type.getType(), triggerAtMillis, operation);
                }
            }
        } catch (Throwable e) {
            MJLogger.logException("MJAlarmManager", e);
        }
    }
}

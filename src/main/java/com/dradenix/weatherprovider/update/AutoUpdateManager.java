/*
 * Schedules periodic weather updates, using JobScheduler on Android 5.0 (API 21) and above and an
 * alarm that starts WeatherUpdateService below that. The public setters first save the auto-update
 * flag or interval in SettingPrefer and then reschedule, because the scheduling methods read those
 * settings back. The interval is stored in hours: the job path converts it to minutes and then to
 * milliseconds, while the alarm path converts it straight to milliseconds. On the alarm path the
 * trigger time is one interval ahead. It may be moved earlier based on the current area's last
 * weather update, with a backoff that grows with recorded update failures.
 */
package com.dradenix.weatherprovider.update;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.dradenix.alarm.MJAlarmManager;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.SettingPrefer;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.Service.WeatherUpdateService;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.work.WeatherJobSchedulerService;

import java.util.Date;

public class AutoUpdateManager {

    private static String logTag = "AutoUpdateManager";

    /**
     * 取消自动更新
     */
    private static void cancelUpdateAlarm() {
        // The intent matches the one built in setNextAlarm (same service, package and request code
        // 0) so the lookup finds that alarm; FLAG_NO_CREATE avoids making a new PendingIntent just
        // to cancel it.
        Intent intent = new Intent(WeatherProvider.getContext(), WeatherUpdateService.class);
        intent.setPackage(WeatherProvider.getContext().getPackageName());
        MJAlarmManager.cancelAlarm(WeatherProvider.getContext(), PendingIntent.getService(WeatherProvider.getContext(), 0, intent, PendingIntent.FLAG_NO_CREATE));
    }

    /**
     * 根据android版本选择取消自动更新 jobscheduler or alarm
     */
    public static void scheduleUpdate() {
        // Cancels rather than schedules: the job on API 21+, otherwise the alarm.
        if (isJobSchedulerSupported()) {
            cancelJobScheduler();
        } else {
            cancelUpdateAlarm();

        }
    }

    /**
     * 取消job任务
     */
    private static void cancelJobScheduler() {
        WeatherJobSchedulerService.cancelWeatherUpdate(WeatherProvider.getContext());
    }

    /**
     * Returns nextUpdate unchanged when there is no current area or no weather for it; otherwise
     * the due time becomes the weather's last update plus interval, which can be earlier than now
     * plus interval.
     */
    private static long adjustNextUpdateTime(Date now, long interval, long nextUpdate) {
        ProcessPrefer processPrefer = new ProcessPrefer();
        // 计算天气更新数据时间间隔
        AreaInfo info = MJAreaManager.getCurrentArea();
        if (info != null) {
            Weather weather = WeatherProvider.getInstance().getWeather(info);
            if (weather != null) {
                nextUpdate = weather.mUpdatetime + interval;
                if (nextUpdate < now.getTime()) {
                    // Backoff of 60 s plus 15 min per recorded failure, capped at the interval;
                    // e.g. 2 failures with a 1 h interval give 60000 + 2*900000 = 1860000 ms (31
                    // min).
                    long delay = Math.min(60 * 1000L + processPrefer.getWeatherUpdateFailTime() * 15 * 60 * 1000L, interval);
                    nextUpdate = now.getTime() + delay;
                    MJLogger.info(logTag, "weather update time too long, update " + delay + "ms later");
                }
            }
        }
        return nextUpdate;
    }

    /**
     * 设置定时job任务
     */
    private static void scheduleJobUpdate() {
        //make sure to cancel old update alarm first
        cancelUpdateAlarm();
        // With auto-update off, this returns after cancelling only the alarm.
        if (!SettingPrefer.getInstance().isAutoUpdate()) {
            MJLogger.info(logTag, "WeatherUpdate disabled abort");
            return;
        }
        try {
            // The setting is in hours; e.g. 1.5 becomes 90 min and then 5400000 ms for the job
            // period.
            long intervalMin = (long) (SettingPrefer.getInstance().getUpdateInterval() * 60);
            // The job period is in milliseconds; intValue limits it to about 24.8 days, longer
            // intervals overflow.
            WeatherJobSchedulerService.scheduleWeatherUpdate(WeatherProvider.getContext(), Long.valueOf(intervalMin * 60 * 1000L).intValue());
            MJLogger.info(logTag, "WeatherUpdate work set done interval(min):" + intervalMin);
        } catch (Throwable t) {
            MJLogger.e(logTag, t);
        }
    }

    /**
     * 重启定时任务
     */
    public static void resetUpdateSchedule() {
        new ProcessPrefer().setUpdateInterval(SettingPrefer.getInstance().getUpdateInterval());
        // if android os is lollipop(sdk 21) or above, then use job scheduler instead of alarm manager
        if (isJobSchedulerSupported()) {
            scheduleJobUpdate();
        } else {
            startAlarmIfNeeded();
        }
    }

    private static void setNextAlarm(long triggerAtTime) {
        if (WeatherProvider.getContext() == null) {
            MJLogger.info(logTag, "set next alarm but context null");
        } else {
            try {
                Intent intent = new Intent(WeatherProvider.getContext(), WeatherUpdateService.class);
                intent.setPackage(WeatherProvider.getContext().getPackageName());
                // Same service, package and request code as cancelUpdateAlarm, so that method
                // finds the PendingIntent created here.
                PendingIntent pi = PendingIntent.getService(WeatherProvider.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                MJAlarmManager.setAlarm(WeatherProvider.getContext(), MJAlarmManager.TriggerType.TRIGGER_TYPE_WAKEUP_CURRENT_TIME_MILLIS, triggerAtTime, pi);
                MJLogger.info(logTag, "set next alarm " + (new Date(triggerAtTime)).toString());
            } catch (Throwable t) {
                MJLogger.e(logTag, t);
            }
        }
    }

    public static void setAutoUpdateEnabled(boolean isEnabled) {
        // Saved first because scheduleJobUpdate and startAlarmIfNeeded read the flag back;
        // disabling goes through scheduleUpdate, which cancels.
        SettingPrefer.getInstance().setAutoUpdate(isEnabled);
        if (isEnabled) {
            if (isJobSchedulerSupported()) {
                scheduleJobUpdate();
            } else {
                startAlarmIfNeeded();
            }
        } else {
            scheduleUpdate();
        }
    }

    public static void setUpdateInterval(float interval) {
        // Saved before rescheduling, since both paths read the interval from SettingPrefer.
        SettingPrefer.getInstance().setUpdateInterval(interval);
        if (isJobSchedulerSupported()) {
            scheduleJobUpdate();
        } else {
            startAlarmIfNeeded();
        }
    }

    private static void scheduleNextAlarm() {
        MJLogger.info(logTag, "setNextAlarmTime");
        Date now = new Date();
        // Hours to milliseconds, e.g. 3 h gives 10800000 ms.
        long interval = (long) (SettingPrefer.getInstance().getUpdateInterval() * 3600f * 1000f);
        long nextUpdate = now.getTime() + interval;
        nextUpdate = adjustNextUpdateTime(now, interval, nextUpdate);
        setNextAlarm(nextUpdate);
    }

    public static void startAlarmIfNeeded() {
        // Does nothing on API 21+, where the job handles updates, or when auto-update is off.
        if (SettingPrefer.getInstance().isAutoUpdate() && !isJobSchedulerSupported()) {
            scheduleNextAlarm();
        }
    }

    /**
     * 当前系统是否支持5.0以上JobScheduler
     */
    private static boolean isJobSchedulerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}

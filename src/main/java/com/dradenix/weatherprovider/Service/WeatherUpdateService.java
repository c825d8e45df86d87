/*
 * On each start, asks for a background weather refresh of the current area. When that refresh
 * either succeeds or fails, it re-arms the auto-update alarm and stops itself for that start id.
 * If there is no current area, it stops at once without re-arming. Separately, right after issuing
 * the request, it checks whether the event log was last uploaded more than 24 hours ago. If so, it
 * calls a static upload method found by reflection, keeping the Method in a static field shared by
 * all calls.
 */
package com.dradenix.weatherprovider.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.statistics.fliter.LogConfigPreferences;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.update.AutoUpdateManager;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeatherUpdateService extends Service {
  /**
   * Resolved on the first call that needs it and reused after that. It stays null if the class or
   * method lookup failed, so the lookup is tried again on the next overdue check.
   */
  private static Method eventUploadMethod;

  public WeatherUpdateService() {
  }

  /**
   * Meant to be started, not bound: returning null means no client can bind to it.
   */
  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();
    MJLogger.d("WeatherUpdateService", "onCreate");
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    MJLogger.i("WeatherUpdateService", "onStartCommand");
    final WeatherUpdater weatherUpdater = new WeatherUpdater(true);
    AreaInfo areaInfo = MJAreaManager.getCurrentArea();
    if (areaInfo != null) {
      weatherUpdater.updateWeatherWithType(areaInfo, new WeatherUpdateListener() {
        @Override public void onWeatherUpdated(AreaInfo info, Weather weather) {
          AutoUpdateManager.startAlarmIfNeeded();
          // stopSelf(startId) stops the service only if no newer start has arrived, so overlapping
          // starts each finish their own refresh.
          stopSelf(startId);
        }

        @Override public void onLocationUpdated(AreaInfo info, MJLocation location) {
        }

        @Override public void onUpdateFailed(AreaInfo info, Result result) {
          AutoUpdateManager.startAlarmIfNeeded();
          stopSelf(startId);
        }
      }, WeatherUpdater.UPDATE_TYPE.BACKGROUND);
    } else {
      // With no current area there is nothing to refresh, so the alarm is not re-armed on this
      // path.
      stopSelf(startId);
    }
    // This runs as soon as the update request is issued, not after it completes, so it does not
    // depend on the refresh outcome.
    checkEventUpload(getApplicationContext());
    return super.onStartCommand(intent, flags, startId);
  }


  // 距上次上传超过24小时时，通过反射强制上传事件日志
  public static void checkEventUpload(Context context) {
    if (context == null) return;
    long lastUploadTime = new LogConfigPreferences(context).getLastEventUploadTime();
    // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in int arithmetic before it is compared with
    // the long difference.
    if (System.currentTimeMillis() - lastUploadTime > 24 * 60 * 60 * 1000) {
      if (eventUploadMethod == null) {
        try {
          final Class<?> uploader = Class.forName("com.dradenix.statistics.upload.EventUploader");
          eventUploadMethod = uploader.getDeclaredMethod("uploadEventLog");
        } catch (ClassNotFoundException e) {
          MJLogger.e("WeatherUpdateService", e);
        } catch (NoSuchMethodException e) {
          MJLogger.e("WeatherUpdateService", e);
        }
      }
      if (eventUploadMethod != null) {
        try {
          // The target is invoked with a null receiver and no arguments, so it must be a static,
          // parameterless method. Its failures are logged and not rethrown, so the service start
          // is unaffected.
          eventUploadMethod.invoke(null);
          MJLogger.i("checkEventUpload", "force upload event, last upload over 24h");
        } catch (IllegalAccessException e) {
          MJLogger.e("WeatherUpdateService", e);
        } catch (InvocationTargetException e) {
          MJLogger.e("WeatherUpdateService", e);
        }
      }
    }
  }
}

/*
 * Bound service that, on each UpdateSplashAdEvent from the bus, races a network splash ad request
 * against a locally stored splash within a 2000 ms window counted from requestStartTime. The
 * network callback cancels the timer and shows its ad at once if it arrives in time; the local
 * lookup only parks its result in cachedSplash, which the timer's onFinish shows when the window
 * ends. showSplash allows at most one launch per request through splashShowing, skips requests
 * triggered from the background unless a preference allows them, and launches the splash activity
 * only when the app process is visible or foreground.
 */
package com.dradenix.mjad.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dradenix.base.UpdateSplashAdEvent;
import com.dradenix.bus.Bus;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.splash.data.AdMojiSplash;
import com.dradenix.mjad.splash.data.AdSplash;
import com.dradenix.mjad.splash.db.SplashDbManager;
import com.dradenix.mjad.splash.network.AdSplashRequestCallback;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MJAdService extends Service {

    private AdBinder binder = new AdBinder();
    private AdMojiSplash cachedSplash;
    private boolean splashShowing = false;
    private String sessionId = "";
    /**
     * Set from the last event (type 1 means true) and passed to showSplash as isFromBack, where it
     * makes the notification preference a requirement for showing.
     */
    private boolean fromBackground = false;

    private CountDownTimer splashTimer;
    //记录请求广告的开始时间，2s超时
    private long requestStartTime = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventUpdateSplashAd(UpdateSplashAdEvent event) {
        if (event != null) {
            fromBackground = event.type == 1;
            requestSplashAd();
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Registration lets the bus deliver UpdateSplashAdEvent to the subscriber method;
        // onDestroy undoes it.
        Bus.getInstance().register(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from launching a splash after the service is gone.
        cancelTimer();
        Bus.getInstance().unregister(this);
    }

    private void cancelTimer() {
        if (splashTimer != null) {
            splashTimer.cancel();
        }
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Has no members, so binding gives clients a connection but no calls into the service.
     */
    public class AdBinder extends Binder {
    }

    /**
     * 判断应用进程是否在前台
     *
     * @param context
     * @return
     */
    private boolean isAppInForeground(Context context) {
        // The app counts as foreground only when a process whose name equals the package name
        // exactly has visible or foreground importance, so a process named with a suffix such as
        // ":remote" is ignored; a null process list or any exception gives false.
        try {
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (!TextUtils.isEmpty(appProcess.processName) && appProcess.processName.equals(packageName)) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("MJAdService", e);
        }
        return false;
    }


    private void showSplash(AdMojiSplash adSplash, boolean isFromBack) {
        if (splashShowing) {//重复加载，不重复执行
            return;
        }

        MJLogger.debug("zdxtest", "MJAdService -----startSplash  " + isFromBack);
        //判断前后台展示逻辑
        if (isFromBack) {
            MojiAdPreference preference = new MojiAdPreference();
            if (!preference.isShowSplashFromNotification()) {
                MJLogger.debug("zdxtest", "MJAdService -----前后台切换，不展示广告  " + isFromBack);
                return;
            }
        }

        if (adSplash == null || !adSplash.isValid()) {
            return;
        }
        // Set before the foreground check, so if the app is in the background this request's
        // single chance to show is still used up and neither the timer nor the callback retries.
        splashShowing = true;
        //如果不在前台，不展示开屏页面
        if (isAppInForeground(this)) {
            Intent splashIntent = new Intent();
            splashIntent.setComponent(new ComponentName(getApplicationContext(), "com.dradenix.mjweather.TableScreenActivity"));
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle(5);
            //这里需要告诉开屏页面还需要等待多久，（请求广告总时长2s，- 当前请求消耗了的时长 = 开屏页面还需要执行多久）
            bundle.putLong("ad_third_time_out", 2000L - (System.currentTimeMillis() - requestStartTime));
            bundle.putSerializable("ad_splash", adSplash);
            bundle.putString("ad_splash_session_id", TextUtils.isEmpty(sessionId) ? "" : sessionId);
            splashIntent.putExtras(bundle);
            startActivity(splashIntent);
            MJLogger.verbose("zdxtest", " 更新广告成功 ");
        }
    }

    private void requestSplashAd() {
        // Each request starts fresh: clears the one-show guard and any cached local splash, and
        // restarts the 2000 ms window.
        splashShowing = false;
        cachedSplash = null;
        requestStartTime = System.currentTimeMillis();
        // The timer is built once and reused; start is called for every request.
        if (splashTimer == null) {
            splashTimer = new CountDownTimer(2000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Only a local splash parked in cachedSplash is shown here; a network ad is
                    // shown directly from the callback.
                    if (cachedSplash != null) {
                        showSplash(cachedSplash, fromBackground);
                    }
                }
            };
        }
        splashTimer.start();

        // The field keeps the session id returned by the request call; inside the callbacks the
        // sessionId parameter shadows it, and onFailure reports with the parameter.
        sessionId = new MojiAdRequest(this).requestSplashAdWithFlag(new AdSplashRequestCallback() {
            @Override
            public void onResult(AdMojiSplash adMojiSplash, String sessionId) {
                MJLogger.verbose("zdxtest", "  请求并下载图片成功时间 " + 
                        (System.currentTimeMillis() - requestStartTime) + "    " + fromBackground);

                // The timer is cancelled on any network result, even an invalid or late ad, so
                // once the network answers, a cached local splash is no longer shown.
                cancelTimer();
                if (adMojiSplash != null && adMojiSplash.isValid()) {
                    //判断是否超时(2000ms)
                    if ((System.currentTimeMillis() - requestStartTime) <= 2000L) {
                        showSplash(adMojiSplash, fromBackground);

                    }
                }
            }

            @Override
            public void onFailure(ERROR_CODE error_code, String sessionId) {
                if (error_code != null) {
                    MJLogger.info("MainActivity", error_code.name());
                }
                // Only these three codes are reported to statistics; other codes are just logged,
                // and a null code is neither logged nor reported.
                if (error_code == ERROR_CODE.TIMEOUT) {
                    AdStatistics.getInstance().reportSplashAdRequestFailAlt(sessionId);

                } else if (error_code == ERROR_CODE.SOCKET_FAIL) {
                    AdStatistics.getInstance().reportSplashAdRequestFail(sessionId);
                } else if (error_code == ERROR_CODE.NODATA) {
                    AdStatistics.getInstance().reportNoSplashAdState(sessionId);
                }
            }
        });
        MJLogger.verbose("zdxvip"," mjadservice  isvip " +  new ProcessPrefer().isVip() );
        // VIP users skip the local lookup and depend only on the network result.
        if (!new ProcessPrefer().isVip()) {

            //开始检查是否有本地缓存的广告数据 (从数据库中拿广告数据)
            new MJAsyncTask<Void, Void, AdMojiSplash>(ThreadPriority.NORMAL) {

                @Override
                protected AdMojiSplash doInBackground(Void... params) {
                    AdMojiSplash adMojiSplash = null;
                    AdSplash savedSplash = new SplashDbManager().getRandomSplash();
                    if (savedSplash != null) {//本地有存储广告数据，则用本地的广告数据
                        adMojiSplash = new AdMojiSplash();
                        //自主优先
                        adMojiSplash.adPositionStat = MojiAdPositionStat.AD_SELF_PRIORITY;
                        adMojiSplash.mojiSpalsh = savedSplash;
                    }
                    return adMojiSplash;
                }

                @Override
                protected void onPostExecute(AdMojiSplash result) {
                    super.onPostExecute(result);
                    //判断是否超时(2000ms),并且图片文件存在
                    if (result != null && result.isValid()
                            && (System.currentTimeMillis() - requestStartTime) <= 2000L
                            && !TextUtils.isEmpty(result.mojiSpalsh.filePath)
                            && new File(result.mojiSpalsh.filePath).exists()) {
                        // The result is only cached; it is shown when the timer finishes, which
                        // never happens if the network callback has already cancelled the timer.
                        cachedSplash = result;
                    }
                }
            }.execute(ThreadType.NORMAL_THREAD, new Void[0]);
        }
    }
}

/*
 * Sends the splash ad request through AdSocketManager, carrying the day's display state kept in
 * MojiAdPreference. requestSplashAd is the entry point. It marks that splash display counts are
 * needed, clears the daily counters when the stored request time falls on an earlier calendar day,
 * and only then calls the inherited request. performRequest reads the counters into the builder
 * and stores the returned requestId.
 */
package com.dradenix.mjad.splash.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequest;
import com.dradenix.mjad.base.network.socket.AdSocketManager;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 启动页广告请求
 *
 * @ClassName: AdSplashRequest
 */
public class AdSplashRequest extends AdRequest<AdSplashRequestCallback> {
    /**
     * Passed to requestAdWithFlag; false with the one-argument constructor.
     */
    private boolean forceRefresh;
    /**
     * Set only when performRequest runs; null before that.
     */
    public String requestId;

    public AdSplashRequest(Context context) {
        super(context);
    }

    public AdSplashRequest(Context context, boolean forceRefresh) {
        super(context);
        this.forceRefresh = forceRefresh;
    }

    public void requestSplashAd(final AdSplashRequestCallback callback) {
        MojiAdPreference preference = new MojiAdPreference(context);
        preference.setSplashAdNeedStatCount(true);
        // 新的一天更新数据
        resetDailyStateIfNeeded(preference);
        // Calling the inherited request directly would skip the daily reset above.
        super.request(callback);
    }

    /**
     * 每日统计次数设置0
     * 需要注意的是新增轮播字段如果需要每日清零，需要在此处加入设置每日清零特性
     *
     * @param pf 当前sp
     */
    private void resetDailyStateIfNeeded(MojiAdPreference pf) {
        // The stored time is updated only on a change of day, so it records the first request of
        // each day rather than the latest.
        if (!isSameDay(new Date(pf.getSplashAdRequestTime()))) {
            pf.setSplashAdRequestTime(System.currentTimeMillis());
            pf.setSplashAdShowedIds(null);
            // 下面代码需要在切天清零
            pf.setSplashAdShowCount(0);//每日清零开屏广告展示次数
            pf.setSplashAdTodayShowIds(null);
            pf.setSplashAdLastShowId(0L);// 切天清零显示的上一次id
            MJLogger.d("AdSplashRequest", "dev splash 轮播-AdSplashRequest-新一天清0");
        }
    }

    /**
     * 是否是同一天？
     *
     * @param date 请求时间
     * @return true 同一天
     */
    private boolean isSameDay(Date date) {
        Calendar todayCal = Calendar.getInstance();
        Calendar otherCal = Calendar.getInstance();
        todayCal.setTime(new Date());
        otherCal.setTime(date);
        // Compares year, month and day of month in the default time zone; 23:59 one day and 00:01
        // the next differ in DATE and count as different days.
        return todayCal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR)
                && todayCal.get(Calendar.MONTH) == otherCal
                .get(Calendar.MONTH)
                && todayCal.get(Calendar.DATE) == otherCal
                .get(Calendar.DATE);
    }

    @Override
    protected void performRequest(AdSplashRequestCallback callback) {
        MojiAdPreference mojiAdPreferences = new MojiAdPreference(context);
        builder.setType(AdCommonInterface.AdType.SPLASH);
        builder.addPosition(AdCommonInterface.AdPosition.POS_SPLASH);
        builder.addAllExsitedAdIds(new ArrayList<>());// 显示的广告id暂传空
        builder.setAlreadyShowId(mojiAdPreferences.getSplashAdLastShowId());
        builder.setDisplayTimes(mojiAdPreferences.getSplashAdShowCount());
        builder.addAllLastAdIds(mojiAdPreferences.getSplashAdTodayShowIds());
        MJLogger.d("AdSplashRequest", "dev splash 轮播-AdSplashRequest-" + mojiAdPreferences.getSplashAdLastShowId() + "---"
                + mojiAdPreferences.getSplashAdShowCount() + "---" + mojiAdPreferences.getSplashAdTodayShowIds());
        requestId = AdSocketManager.getInstance().requestAdWithFlag(forceRefresh, builder, callback);
    }
}

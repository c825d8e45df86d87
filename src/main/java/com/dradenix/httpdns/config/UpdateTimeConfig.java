/*
 * Process-wide static refresh and validity windows in milliseconds, defaulting to 18 and 36 hours,
 * which DnsResult reads to judge result freshness.
 */
package com.dradenix.httpdns.config;

/**
 * 更新时间配置
 *
 */
public class UpdateTimeConfig {
    //需要前台更新的时间间隔，过了更新时间需要更新结果
    private static long refreshDuration = 1000L * 60 * 60 * 18;
    //结果有效期，过了有效期判断结果为无效的
    private static long validDuration = refreshDuration * 2;

    public static long getValidDuration() {
        return validDuration;
    }

    public static long getRefreshDuration() {
        return refreshDuration;
    }

    public static void setDurations(long refreshD, long validD) {
        // Values of 60 or less are ignored: setDurations(30, 5000) keeps refresh and sets validity
        // to 5000.
        refreshDuration = refreshD > 60 ? refreshD : refreshDuration;
        validDuration = validD > 60 ? validD : validDuration;
    }


}

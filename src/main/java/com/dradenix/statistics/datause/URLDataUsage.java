/*
 * Mutable value object that holds four byte counters for one url, split by network type and by
 * direction. The constructor sets every field, and nothing in this class changes them afterwards.
 */
package com.dradenix.statistics.datause;

/**
 * Bytes sent and received for one url (or all, when url is null), on Wi-Fi and on mobile data.
 */
public class URLDataUsage {
    public String url;
    /**
     * The counters are longs, so large byte totals fit.
     */
    public long wifiRequestLength;
    public long wifiResponseLength;
    public long mobileRequestLength;
    public long mobileResponseLength;

    public URLDataUsage(String url, long wifiRequestLength, long wifiResponseLength, long mobileRequestLength,
                        long mobileResponseLength) {
        this.url = url;
        this.wifiRequestLength = wifiRequestLength;
        this.wifiResponseLength = wifiResponseLength;
        this.mobileRequestLength = mobileRequestLength;
        this.mobileResponseLength = mobileResponseLength;
    }
}

/*
 * Data holder for one scanned Wi-Fi access point, filled through three setters; rssi stays 0 until
 * it is set.
 */
package com.rendazo.location.entities;

/**
 * 一个 Wi-Fi 热点：BSSID（无冒号）、名称及信号强度
 */
public class WifiItem {
    private String bssid;
    private String ssid;
    private int rssi;

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}

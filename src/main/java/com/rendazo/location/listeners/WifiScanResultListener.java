/*
 * Reports a Wi-Fi scan either as the list of access points found or as a permission refusal.
 */
package com.rendazo.location.listeners;

import com.rendazo.location.entities.WifiItem;

import java.util.List;

/**
 * Wi-Fi 扫描结果回调
 */
public interface WifiScanResultListener {
    void scanResult(List<WifiItem> wifiItems);

    void permissionDENIED();
}

/*
 * Runs Wi-Fi scans and turns the results into a short list of WifiItem entries, delivered through
 * a WifiScanResultListener. The constructor registers a broadcast receiver for scan-complete
 * events, startScan resets a counter and starts a scan, and the receiver reports results only once
 * at least two completions have been counted since the reset. buildWifiItems sorts the latest
 * results by signal and keeps only strong entries. stop drops the stored results, unregisters the
 * receiver and releases the context.
 */
package com.rendazo.location.collectors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.log.MJLogger;
import com.rendazo.location.Logger;
import com.rendazo.location.entities.WifiItem;
import com.rendazo.location.listeners.WifiScanResultListener;
import com.rendazo.location.permission.PermissionCheck;

import java.util.ArrayList;
import java.util.List;

public class WifiCollector {

    private WifiManager wifiManager;
    private BroadcastReceiver scanReceiver;
    private List<ScanResult> scanResults;
    /**
     * Counts scan-complete broadcasts since the last startScan. It starts at 6, so a broadcast
     * arriving before any startScan reaches the listener immediately.
     */
    private int scanCount = 6;
    /**
     * Caps the number of strongest scan results looked at; weaker entries past this index are
     * never reported.
     */
    private int maxResults = 15;
    /**
     * Signal floor in dBm; results weaker than -80 are skipped.
     */
    private int minRssi = -80;
    private Context context;

    public WifiCollector(final Context context, final WifiScanResultListener listener) {
        this.context = context;
        registerScanReceiver(listener);
    }

    private List<WifiItem> buildWifiItems() {

        Logger.debug("get wifi list");
        List<WifiItem> wifiItems = new ArrayList<>();
        // Works on a copy so sorting never reorders the list held in scanResults.
        final List<ScanResult> resultList = new ArrayList<>();
        if (scanResults == null || scanResults.isEmpty()) {
            return wifiItems;
        }
        resultList.addAll(scanResults);
        int resultListSize = resultList.size();
        // sort by signal level, strongest first
        for (int i = 0; i < resultListSize - 1; i++) {
            for (int j = i + 1; j < resultListSize; j++) {
                if (resultList.get(i).level < resultList.get(j).level) {
                    ScanResult temp = resultList.get(i);
                    resultList.set(i, resultList.get(j));
                    resultList.set(j, temp);
                }
            }
        }

        resultListSize = resultList.size();
        for (int i = 0; i < resultListSize; i++) {
            ScanResult sc = resultList.get(i);
            // Because the list is sorted strongest first, this gives at most 15 items, all among
            // the 15 strongest, and the level check below drops any under -80 from them.
            if (i >= maxResults) {
                return wifiItems;
            }
            if (sc == null || sc.level < minRssi) {
                continue;
            }
            final WifiItem wifiItem = new WifiItem();
            // Colons are stripped from the BSSID, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
            wifiItem.setBssid(sc.BSSID.replace(":", ""));
            wifiItem.setSsid(sc.SSID);
            wifiItem.setRssi(sc.level);
            wifiItems.add(wifiItem);
        }

        return wifiItems;
    }

    private WifiCollector registerScanReceiver(final WifiScanResultListener listener) {
        // Without the stored agreement flag nothing is registered and wifiManager stays null, so a
        // later startScan hits the null inside its try and only logs.
        if(!new DefaultPrefer().isTutorialAgreeShown()){
            return  null;
        }
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        //监听扫描完成的广播
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                try {
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                        scanCount++;
                        // After startScan sets the counter to 0, the first completion makes it 1
                        // and starts another scan, and the second makes it 2 and delivers results,
                        // so the listener sees the second scan's results.
                        if (scanCount >= 2) {
                            // For apps targeting API 23 or higher, results are read only with
                            // location permission; otherwise the listener's permissionDENIED is
                            // called and no results are sent.
                            if (WifiCollector.this.context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {//适配android M
                                if (PermissionCheck.hasLocationPermission(WifiCollector.this.context)) {
                                    scanResults = wifiManager.getScanResults();
                                    listener.scanResult(buildWifiItems());
                                } else {
                                    listener.permissionDENIED();
                                    Logger.warn("you should apply relative permission first");
                                }
                            } else {
                                scanResults = wifiManager.getScanResults();
                                listener.scanResult(buildWifiItems());
                            }
                        } else {
                            wifiManager.startScan();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            // The receiver is registered on the context passed to the constructor, not the
            // application context; a registration failure is reported to the listener as
            // permissionDENIED.
            context.registerReceiver(scanReceiver, intentFilter);
        } catch (Exception e) {
            MJLogger.error("WifiCollector", e.getMessage());
            if (listener != null) {
                listener.permissionDENIED();
            }
        }
        return this;
    }

    /**
     * 停止扫描和取消广播接受
     */
    public void stop() {
        scanResults = null;
        try {
            // Unregistering a receiver that was never registered, including a null one, throws;
            // that is ignored so stop can always finish.
            context.unregisterReceiver(scanReceiver);
        } catch (Throwable ignored) {
        }
        context = null;
    }

    public void startScan() {
        try {
            // A scan is started only while Wi-Fi is enabled; otherwise the counter is left as it
            // is and no broadcast is requested.
            if (wifiManager.isWifiEnabled()) {
                scanCount = 0;
                wifiManager.startScan();
                Logger.debug("start scan wifi list");
            }
        } catch (Exception e) {
            Logger.debug(e.getMessage());
        }
    }
}

/*
 * Measures WebView network traffic by taking a snapshot of the app's cumulative received and sent
 * byte counters, then subtracting it from a later one. getTrafficBytes takes a snapshot,
 * preferring TrafficStats for the process uid and falling back to the per-uid files under
 * /proc/uid_stat. reportTrafficUsage takes a second snapshot and records the difference through
 * DataUsageHelper. Callers must keep the first snapshot and pass it back, because it carries the
 * source label and the start time.
 */
package com.dradenix.webview.datause;

import android.net.TrafficStats;
import android.text.TextUtils;

import com.dradenix.statistics.datause.DataUsage;
import com.dradenix.statistics.datause.DataUsageHelper;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.List;

/**
 * WebView的流量统计
 */
public class WebViewDataUsageHelper {

    /**
     * Holds cumulative counters, not a delta; timestamp is the moment of construction and becomes
     * the start of the reported interval.
     */
    public static class RxTxBytes {
        long rxBytes;
        long txBytes;
        public String source;
        long timestamp;

        RxTxBytes(String source, long rx, long tx) {
            this.source = source;
            this.rxBytes = rx;
            this.txBytes = tx;
            timestamp = System.currentTimeMillis();
        }

    }

    public static RxTxBytes getTrafficBytes(String source) {
        long rx = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        long tx = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        // Both counters must be positive; a zero or negative value from TrafficStats counts as
        // unusable, so the proc files are tried instead.
        if (rx > 0 && tx > 0) {
            return new RxTxBytes(source, rx, tx);
        }
        //TrafficStats取不到有效值时，从/proc/uid_stat读取
        return readUidTrafficFromProc(source, android.os.Process.myUid());
    }

    private static RxTxBytes readUidTrafficFromProc(String source, int uid) {
        try {
            File f = new File("/proc/uid_stat/");
            String[] uids = f.list();
            if (uids == null || uids.length <= 0) {
                return null;
            }
            List<String> uidList = Arrays.asList(uids);
            // Returns null when this uid has no directory, so callers must handle a null snapshot.
            if (!uidList.contains(String.valueOf(uid))) {
                return null;
            }
            f = new File("/proc/uid_stat/" + String.valueOf(uid));

            File tcp_rcv = new File(f, "tcp_rcv");
            File tcp_snd = new File(f, "tcp_snd");

            BufferedReader brcv = new BufferedReader(new FileReader(tcp_rcv));
            BufferedReader bsnd = new BufferedReader(new FileReader(tcp_snd));

            String mrcv = brcv.readLine();
            // An empty file yields -1, which reportTrafficUsage rejects as not positive;
            // non-numeric text throws and ends in the null return below.
            String rcv = mrcv == null ? "-1" : mrcv;

            String msnd = bsnd.readLine();
            String snd = msnd == null ? "-1" : msnd;

            return new RxTxBytes(source, Long.valueOf(rcv), Long.valueOf(snd));
        } catch (Exception e) {
            MJLogger.logException("WebViewDataUsageHelper", e);
            return null;
        }
    }

    public static void reportTrafficUsage(RxTxBytes rxTxBytes) {
        // Rejects snapshots without a source or with non-positive counters, so a failed read is
        // never reported.
        if (rxTxBytes == null || TextUtils.isEmpty(rxTxBytes.source) || rxTxBytes.rxBytes <= 0 || rxTxBytes.txBytes <= 0) {
            return;
        }
        RxTxBytes rxTxBytesNow = getTrafficBytes(null);
        if (rxTxBytesNow != null &&  rxTxBytesNow.rxBytes> 0 && rxTxBytesNow.txBytes > 0) {
            // Deltas are current minus start, passed sent first and then received. For example, a
            // start rx of 1000 and a current rx of 1500 give 500 received bytes over the interval
            // from the start timestamp to now.
            DataUsage dataUsage = new DataUsage(rxTxBytes.source,
                    "WebView",
                    DeviceTool.getNetworkType(),
                    rxTxBytesNow.txBytes - rxTxBytes.txBytes,
                    rxTxBytesNow.rxBytes - rxTxBytes.rxBytes,
                    rxTxBytes.timestamp,
                    System.currentTimeMillis()
            );
            DataUsageHelper.recordUsage(dataUsage);
        }
    }
}

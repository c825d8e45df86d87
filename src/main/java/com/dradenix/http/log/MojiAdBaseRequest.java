/*
 * Base for log requests whose reply is kept as a string; at construction it adds two parameters to
 * each one: 'net', the current connection class, and 'unix', the time in epoch milliseconds.
 * getNetworkType finds the class from the active network. Wi-Fi is mapped directly, mobile
 * networks go through a switch on the subtype constant, and subtypes the switch does not list are
 * matched by name through the four helper predicates. Because both values are read in the
 * constructor, a request built now and sent later reports the state at construction.
 */
package com.dradenix.http.log;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.tool.AppDelegate;

public abstract class MojiAdBaseRequest extends MJToStringRequest {

    protected MojiAdBaseRequest(String url) {
        super(url);
        addParam("net", getNetworkType());
        addParam("unix", System.currentTimeMillis());
    }

    /**
     * 2G网络制式
     **/
    private boolean is2gSubtype(String subType) {
        // Exact, case-sensitive matches only; subType must be non-null, which the caller ensures
        // with TextUtils.isEmpty.
        return subType.equals("CDMA-1xRTT") ||
                subType.equals("EDGE") ||
                subType.equals("GPRS") ||
                subType.equals("GSM");
    }

    /**
     * 3G网络制式
     **/
    private boolean is3gSubtype(String subtype) {
        // The equalsIgnoreCase checks also accept lower-case spellings such as "wcdma", which the
        // case-sensitive tests below would miss.
        boolean isTdScdma = subtype.equalsIgnoreCase("TD-SCDMA");
        boolean isWcdma = subtype.equalsIgnoreCase("WCDMA");
        boolean isCdma2000 = subtype.equalsIgnoreCase("CDMA2000");

        // Prefix tests cover whole families, e.g. "HSPA+" matches "HS" and "TD-SCDMA" matches
        // "TD"; all of them are case-sensitive.
        return subtype.startsWith("CDMA-EvDo") ||
                subtype.equals("CDMA-eHRPD") ||
                subtype.startsWith("DC") ||
                subtype.startsWith("HS") ||
                subtype.startsWith("TD") ||
                subtype.equals("UMTS") ||
                (isTdScdma || isWcdma || isCdma2000);
    }

    /**
     * 4G网络制式
     **/
    private boolean isLteSubtype(String subtype) {
        // Any name beginning with "LTE" counts, so suffixed variants also map to 4g.
        return subtype.startsWith("LTE");
    }

    /**
     * IWLAN网络制式
     **/
    private boolean isIwlanSubtype(String type) {
        // A match here is reported by the caller as wifi, not as a cellular class.
        return type.equals("IWLAN");
    }

    /**
     * 判断网络类型
     */
    private String getNetworkType() {

        // Returned unchanged when the app context is null, ACCESS_NETWORK_STATE is not granted,
        // there is no connected active network, or the type is neither Wi-Fi nor mobile.
        String netType = "unknown";
        if (AppDelegate.getAppContext() != null && ContextCompat.checkSelfPermission(AppDelegate.getAppContext(), Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivity = (ConnectivityManager) AppDelegate.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivity.getActiveNetworkInfo();

            if (netInfo == null || !netInfo.isConnected()) return netType;

            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Read up front for the default branch, which falls back to name matching when the
                // subtype constant has no case.
                String subType = netInfo.getSubtypeName();
                switch (netInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = "2g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        netType = "3g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = "4g";
                        break;
                    // Example: a network whose subtype constant has no case above but whose name
                    // is "TD-SCDMA" passes is3gSubtype first and gets "3g"; a name that matches no
                    // helper leaves "unknown".
                    default:
                        //in China, 3G 为 TD-SCDMA  WCDMA CDMA2000
                        if (!TextUtils.isEmpty(subType)) {

                            if (is3gSubtype(subType)) {
                                netType = "3g";
                            } else if (is2gSubtype(subType)) {
                                netType = "2g";
                            } else if (isLteSubtype(subType)) {
                                netType = "4g";
                            } else if (isIwlanSubtype(subType)) {
                                netType = "wifi";
                            }
                        }
                        break;
                }
            }
        }
        return netType;
    }
}

/*
 * Sends ad statistics JSON through MojiAdStatRequest and picks its host on each call.
 * ProcessPrefer.isAdlogHttps() chooses between an HTTPS host and a plain-HTTP host, and in debug
 * mode a developer preference may first replace the plain-HTTP host with a LAN test host.
 * Exceptions from sending are logged, not rethrown.
 */
package com.dradenix.http.log;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONObject;

public class MojiAdStat {
    /**
     * Debug-only alternatives, chosen by index from a developer preference in getAdHost.
     */
    public String[] testHostList = new String[]{
            "http://192.168.1.71:8080",
            "http://192.168.1.23:9000",
            "http://192.168.1.26:9000"
    };

    private String httpsAdHost = "https://ad.api.weather-service.example";
    private String httpAdHost = "http://ad.api.weather-service.example";

    public String getAdHost() {
        if (MJLogger.isDebugMode()) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppDelegate.getAppContext());
            boolean use_ad_test_host_port = defaultSharedPreferences.getBoolean("setting_develop_console_use_ad_test_host_port", false);
            if (use_ad_test_host_port) {
                int host_index = defaultSharedPreferences.getInt("setting_develop_console_ad_test_host_index", 0);
                // An out-of-range index, e.g. 3 with three entries, or an empty entry leaves the
                // host as it was.
                if (host_index >= 0 && host_index < testHostList.length) {
                    String that_host = testHostList[host_index];
                    if (!TextUtils.isEmpty(that_host)) {
                        // Overwrites the field, so the test host stays for later calls on this
                        // instance even after the preference is turned off; it takes effect only
                        // when the plain-HTTP host is returned.
                        httpAdHost = that_host;
                    }
                }
            }
        }
        ProcessPrefer prefer = new ProcessPrefer();
        return prefer.isAdlogHttps() ? httpsAdHost : httpAdHost;
    }

    public void sendStat(JSONObject params) {
        try {
            String resp = new MojiAdStatRequest(getAdHost(), params).executeSync();
        } catch (Exception e) {
            MJLogger.logException("MojiAdStat", e);
        }
    }

}

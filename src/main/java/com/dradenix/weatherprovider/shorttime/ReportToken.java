/*
 * Reports the device's location together with a push client token to the short-term forecast
 * service on its own thread, throttled by the last successful report. run calls reportLocation.
 * reportLocation reads the previous "lat@lon" string and success time from ReportTokenPrefer, and
 * skips when the device moved little within a day. Otherwise it sends an SFCTokenRequest
 * synchronously and stores the new location and time only when a response comes back. The caller
 * must start the thread; the fields are set once in the constructor.
 */
package com.dradenix.weatherprovider.shorttime;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.http.sfc.SFCTokenRequest;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.BasePreferences;

public class ReportToken extends Thread {
    private int requestType;
    private double latitude;
    private double longitude;
    private Context context;
    private String clientId;

    public ReportToken(String clientId, Context context, double latitude, double longitude, int requestType) {
        super("ShortTokenReport");
        this.latitude = latitude;
        this.longitude = longitude;
        this.requestType = requestType;
        this.context = context;
        this.clientId = clientId;
    }

    private void reportLocation() {
        BasePreferences basePreferences = new ReportTokenPrefer(context);
        StringBuilder sb = new StringBuilder();
        try {
            String oldLatLon = basePreferences.getString(ReportTokenPrefer.KeyConstant.SHORT_FORECAST_REPORT_LATLON, "");
            // -1 marks that no earlier location was stored or that the stored string did not split
            // into exactly two parts; a non-numeric part throws, is caught below and ends the run
            // without a report.
            double oldLatitude = -1;
            double oldLongitude = -1;
            if (!TextUtils.isEmpty(oldLatLon)) {
                String[] locations = oldLatLon.split("@");
                if (locations.length == 2) {
                    oldLatitude = Double.valueOf(locations[0]);
                    oldLongitude = Double.valueOf(locations[1]);
                }
            }
            // Only non-negative coordinates are handled; if either is negative, nothing is sent
            // and the stored values stay unchanged.
            if (latitude >= 0 && longitude >= 0) {
                sb.append(latitude).append("@").append(longitude);
                // skip the report if the location barely moved within the last day
                if (oldLatitude != -1 && oldLongitude != -1) {
                    double distance = LocationUtil.getDistance(latitude, longitude, oldLatitude, oldLongitude);
                    // With no stored time the default 0 makes the elapsed time huge, so the 24 h
                    // condition cannot cause a skip.
                    long reportTime = System.currentTimeMillis() - basePreferences.getLong(ReportTokenPrefer.KeyConstant.UPDATE_TIME, 0L);
                    // A report is skipped only when both hold: moved less than 15 in
                    // LocationUtil.getDistance units and under 86400000 ms (24 h) since the last
                    // success.
                    if (distance < 15 && reportTime < 86400000L) {
                        return;
                    }
                }
                // A requestType of zero or below sends nothing and records nothing.
                if (requestType > 0) {
                    ProcessPrefer processPrefer = new ProcessPrefer();
                    // The push token comes from process preferences, separate from the clientId
                    // passed in; without it no request is made.
                    String gexinToken = processPrefer.getClientId();
                    if (TextUtils.isEmpty(gexinToken)) {
                        MJLogger.info("ReportToken", "can not get Gexin Token");
                        return;
                    }
                    MJBaseRespRc result = new SFCTokenRequest(requestType, longitude, latitude, gexinToken, clientId).executeSync();
                    // Only a non-null response counts as success; both keys are written so the
                    // next run compares against this location and time.
                    if (result != null) {
                        basePreferences.putLong(ReportTokenPrefer.KeyConstant.UPDATE_TIME, System.currentTimeMillis());
                        basePreferences.putString(ReportTokenPrefer.KeyConstant.SHORT_FORECAST_REPORT_LATLON, sb.toString());
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("ReportToken", e);
        }
    }

    @Override
    public void run() {
        // Runs the blocking request on this thread, keeping it off the caller's thread once
        // started.
        reportLocation();
    }
}

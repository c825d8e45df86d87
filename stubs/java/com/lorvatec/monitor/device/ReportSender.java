/* Stand-in for the lorvatec monitor SDK (not served by any registry): only the members the app's monitor classes call. */
package com.lorvatec.monitor.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lorvatec.monitor.utils.ConfigPrefs;
import com.lorvatec.monitor.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSender {
    private static ReportSender instance;
    private final Context context;

    private ReportSender(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ReportSender getInstance(Context context) {
        if (instance == null) {
            instance = new ReportSender(context);
        }
        return instance;
    }

    /** The device report: package, system and device model. */
    public String buildReport() throws JSONException {
        JSONObject report = new JSONObject();
        report.put("package", context.getPackageName());
        report.put("os", "Android " + Build.VERSION.RELEASE);
        report.put("sdk", Build.VERSION.SDK_INT);
        report.put("manufacturer", Build.MANUFACTURER);
        report.put("model", Build.MODEL);
        report.put("mac", DeviceUtils.getMacAddress(context));
        return report.toString();
    }

    /**
     * Ends the upload: a reply other than "" (no answer) or "413" (too large) counts as reported
     * now; either way the next send may start.
     */
    public void handleResponse(String response) {
        ConfigPrefs prefs = ConfigPrefs.getInstance(context);
        if (!TextUtils.isEmpty(response) && !"413".equals(response)) {
            prefs.setLastReportTime(System.currentTimeMillis());
        }
        prefs.setUploadState(0);
    }
}

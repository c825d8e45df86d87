/* Stand-in for the lorvatec monitor SDK (not served by any registry): only the members the app's monitor classes call. */
package com.lorvatec.monitor.device;

import android.content.Context;
import android.text.TextUtils;

import com.lorvatec.monitor.tracking.PageTracker;

import java.util.Map;

public class PackageRecordSaver {
    private static PackageRecordSaver instance;
    private final Context context;

    private PackageRecordSaver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PackageRecordSaver getInstance(Context context) {
        if (instance == null) {
            instance = new PackageRecordSaver(context);
        }
        return instance;
    }

    /** A page record with no end time ("PET") is a new visit; one with an end time closes it. */
    public void saveRecord(Map<String, String> record) {
        PageTracker.getInstance(context).trackPage(record, TextUtils.isEmpty(record.get("PET")) ? 0 : 1);
    }
}

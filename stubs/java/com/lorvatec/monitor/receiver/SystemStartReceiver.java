/* Stand-in for the lorvatec monitor SDK (not served by any registry): only the members the app's monitor classes call. */
package com.lorvatec.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvatec.monitor.service.TaskExecutor;
import com.lorvatec.monitor.web.DeviceInfoUploader;

/** On boot or a network change, reports the device (when due) and uploads what is stored. */
public class SystemStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceInfoUploader.getInstance().scheduleUpload(app);
            }
        });
        com.lorvatec.monitor.device.UploadScheduler.getInstance(app, "").upload(false);
    }
}

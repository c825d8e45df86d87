/*
 * Started Android service that controls the ad SDK's app download notifications and tasks from
 * intent extras: an action code, a download id and a status value passed to the SDK's global
 * download controller.
 */
package com.dradenix.mjad.download;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadController;
import com.dradenix.mjad.third.TTAdManagerHolder;

/**
 * 提供主动取消下载功能
 */
public class TouTiaoAppDownService extends Service {


    public TouTiaoAppDownService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleAction(intent);
        // Returns the Service default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleAction(Intent intent) {
        if (intent == null) return;

        int action = intent.getIntExtra("action", 0);
        long id = intent.getLongExtra("id", -1);
        int internalStatus = intent.getIntExtra("internalStatusKey", -1);
        TTGlobalAppDownloadController globalAppDownloadController = TTAdManagerHolder.getManager(getApplicationContext()).getGlobalAppDownloadController(getApplicationContext());
        // Action 0 only cancels the notification, 1 and 2 only change the status, 3 does both, and
        // 4 removes the task and then cancels; other codes do nothing, and a missing action extra
        // counts as 0.
        switch (action) {
            case 0:
                cancelNotification(id);
                break;
            case 1:
            case 2:
                globalAppDownloadController.changeDownloadStatus(internalStatus, id);
                break;
            case 3:
                cancelNotification(id);
                globalAppDownloadController.changeDownloadStatus(internalStatus, id);
                break;
            case 4:
                globalAppDownloadController.removeDownloadTask(id);
                cancelNotification(id);
                break;
            default:
                break;
        }
    }

    private void cancelNotification(long id) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The cast keeps the low 32 bits of the long id, so it has to equal the id the
        // notification was posted with.
        notificationManager.cancel((int) id);
    }

}

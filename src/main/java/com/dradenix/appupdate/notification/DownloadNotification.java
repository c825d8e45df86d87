/*
 * Shows an ongoing notification with a progress bar while DownLoadAppTask fetches the APK, then
 * passes the outcome to a DownLoadState. Progress percentages travel as Handler messages. The
 * handler rewrites the RemoteViews and posts the notification again under the same id, so it
 * updates in place. startDownload must run before any message is handled, because the handler uses
 * the notification, the views and the manager that it assigns.
 */
package com.dradenix.appupdate.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dradenix.appupdate.DownLoadAppTask;
import com.dradenix.appupdate.R;
import com.dradenix.appupdate.callback.DownLoadSizeCallback;
import com.dradenix.appupdate.callback.DownLoadState;
import com.dradenix.common.MJProperty;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;

import java.io.File;

public class DownloadNotification {
    private Notification notification;
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;

    public DownloadNotification() {
    }

    public void startDownload(String apkUrl, File file, final DownLoadState state) {
        //初始化APK文件
        if (file != null) {
            // A null file skips this step; otherwise FileTool.deleteDirectory is run on the target
            // path before downloading.
            FileTool.deleteDirectory(file.getAbsolutePath());
        }
        Bitmap bitmap = BitmapFactory.decodeResource(AppDelegate.getAppContext().getResources(), R.drawable.account_icon);
        notification = new NotificationCompat.Builder(AppDelegate.getAppContext(), "mj_download_manager").setLargeIcon(bitmap)
                .setTicker(DeviceTool.getString(R.string.is_downloading)).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.moji_icon_transparent)
                .build();
        // Assigning rather than OR-ing replaces every flag the builder set, leaving only the
        // ongoing flag, which keeps the user from swiping the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        remoteViews = new RemoteViews(MJProperty.getDeviceKey(), R.layout.notification_item);
        remoteViews.setTextViewText(R.id.notificationTitle, DeviceTool.getString(R.string.is_downloading));
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        // A maximum of 100 matches the percentage scale the callback reports.
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = remoteViews;
        notificationManager = (NotificationManager) AppDelegate.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The layout resource id is reused as the notification id, so later notify and cancel
        // calls act on this same notification.
        notificationManager.notify(R.layout.notification_item, notification);
        new DownLoadAppTask().download(apkUrl, file, new DownLoadSizeCallback() {
            @Override
            public void onProgress(int percentage) {
                // The percentage rides in the message's what field; the handler reads it back as
                // the displayed value.
                handler.sendEmptyMessage(percentage);
            }

            @Override
            public void onSuccess() {
                state.onSuccess(file);
            }

            @Override
            public void onFailed() {
                // Only failure cancels here; on success the notification is removed when the
                // handler sees a progress value of 100.
                notificationManager.cancel(R.layout.notification_item);
                state.onFailed();
            }


            @Override
            public void onSizeChanged(long oldSize, long newSize) {

            }
        });
    }

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates this object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            remoteViews.setTextViewText(R.id.notificationPercent, msg.what + "%");
            remoteViews.setProgressBar(R.id.notificationProgress, 100, msg.what, false);
            notification.contentView = remoteViews;
            notificationManager.notify(R.layout.notification_item, notification);
            // The notification is posted at 100% first and then cancelled at once; any other value
            // leaves it showing.
            if (msg.what == 100) {
                notificationManager.cancel(R.layout.notification_item);
            }
        }
    };
}

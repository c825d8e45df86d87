/*
 * Mirrors download progress in one system notification with a fixed id. Each new percentage
 * rebuilds the notification, and cancel, completion or failure removes it. A map holding the last
 * percent for each request id both drops repeat updates and shows whether one or several downloads
 * are tracked, which selects the notification text. Tapping the notification opens an activity by
 * action name inside this app's package.
 */
package com.dradenix.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.dradenix.mjdownload.R;
import com.dradenix.tool.AppDelegate;

import java.util.HashMap;
import java.util.Map;

public class NotifyListener implements MJDownloadStatusListener {


	/**
	 * Keyed by request id; an entry is removed on cancel, completion or failure.
	 */
	private final Map<Long, Integer> progressByRequest;

    public NotifyListener() {
        progressByRequest = new HashMap<>();
    }

    @Override
	public void onDownloadCancel(MJDownloadRequest request) {
        progressByRequest.remove(request.getId());
        NotificationManager notificationManager =
                (NotificationManager) AppDelegate.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is shared, so ending one download removes the notification for all
        // of them until another progress update posts it again.
        notificationManager.cancel(5678);
	}

	@Override
	public void onDownloadComplete(MJDownloadRequest request) {
        NotificationManager notificationManager =
			(NotificationManager) AppDelegate.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(5678);
        progressByRequest.remove(request.getId());
	}

	@Override
	public void onDownloadFailed(MJDownloadRequest request, int errorCode, String message) {
        NotificationManager notificationManager =
                (NotificationManager) AppDelegate.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(5678);
        progressByRequest.remove(request.getId());
	}

	@Override
	public void onProgress(MJDownloadRequest request, long currentSize, long totalSize, int progress) {
        // Work is skipped when the percent equals the last one posted for this request, for
        // example 41 after 41; the first update for a request always posts.
        Integer lastProgress = progressByRequest.get(request.getId());
        if (lastProgress != null) {
            if(progress == lastProgress)
                return;
        }
        progressByRequest.put(request.getId(), progress);

        Intent marketIntent = new Intent();
        marketIntent.setPackage(AppDelegate.getAppContext().getPackageName());
		marketIntent.setAction("com.dradenix.notifydownloadmanager.DownloadManageActivity");
		marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes it on
		// each update.
		PendingIntent contentIntent = PendingIntent.getActivity(AppDelegate.getAppContext(), 0,
		                                                        marketIntent,
		                                                        PendingIntent.FLAG_UPDATE_CURRENT);

        String title;
        String message = "";
        // With exactly one tracked download, the title is its tag and the text is the
        // already-downloaded string plus the percent. With more than one, a generic title is used
        // and the text is empty.
        if (progressByRequest.size() == 1) {
            title = request.getTag();
            message = AppDelegate.getAppContext().getString(R.string.already_download) + progress + " %";
        } else {
            title = AppDelegate.getAppContext().getString(R.string.downloading_more);
        }

        Notification notification =
                new NotificationCompat.Builder(AppDelegate.getAppContext(),"mj_download_manager")
			.setContentTitle(title).setContentText(message)
			.setSmallIcon(R.drawable.moji_icon_transparent).setContentIntent(contentIntent)
			.setLargeIcon(BitmapFactory.decodeResource(AppDelegate.getAppContext().getResources(),
                    R.drawable.notification_icon))
				.build();
        NotificationManager notificationManager =
                (NotificationManager) AppDelegate.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(5678, notification);

	}

    @Override
    public void onDownloadEvent(String id) {

    }
}

/*
 * Posts two download notifications, ids 7 and 8, then starts TouTiaoAppDownService with an intent
 * carrying action 0 and id 7, and checks that only notification 7 is removed. Robolectric's create
 * and startCommand run the service's onCreate and onStartCommand, so the service reads this intent
 * directly.
 */
package com.dradenix.mjad.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download notification's cancel action: the service takes the download's notification away. */
@RunWith(RobolectricTestRunner.class)
public class TouTiaoAppDownServiceTest {

    @Test
    public void cancellingADownloadClearsItsNotification() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notifications name the "download" channel, so it is created before either is
        // posted.
        manager.createNotificationChannel(new NotificationChannel("download", "download", NotificationManager.IMPORTANCE_LOW));
        manager.notify(7, new Notification.Builder(app, "download").setContentTitle("app.apk").setSmallIcon(android.R.drawable.stat_sys_download).build());
        manager.notify(8, new Notification.Builder(app, "download").setContentTitle("other.apk").setSmallIcon(android.R.drawable.stat_sys_download).build());

        // The id goes in as the long 7L, while the notification was posted with the int id 7; the
        // assertions expect the service to cancel id 7 from that long.
        Intent cancel = new Intent(app, TouTiaoAppDownService.class).putExtra("action", 0).putExtra("id", 7L);
        Robolectric.buildService(TouTiaoAppDownService.class, cancel).create().startCommand(0, 1);

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // Exactly one notification remains, and it is the one titled "other.apk", so the cancel
        // works by id and does not clear every notification.
        assertEquals("other.apk", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}

/*
 * Runs as a started service that relays a widget click to one of four widget providers, then stops
 * itself. onCreate posts a foreground notification and calls
 * MJAppWidgetProvider.startNotifyService(). Each onStartCommand posts the notification again and
 * picks the provider class from the "widgetsize" extra. It copies the click's action and optional
 * "index" into a broadcast, then leaves the foreground and stops. Binding is not supported.
 */
package com.dradenix.appwidget.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.core.MJAppWidgetProvider;
import com.dradenix.base.notify.MJNotificationChannel;
import com.dradenix.mjweather.CMojiWidget4x1;
import com.dradenix.mjweather.CMojiWidget4x2;
import com.dradenix.mjweather.CMojiWidget5x1;
import com.dradenix.mjweather.CMojiWidget5x2;
import com.dradenix.tool.log.MJLogger;

public class HotSpotService extends Service {
    /**
     * Builds the notification's tap target: an explicit intent to MainActivity named by class
     * string in this package, tagged with "where"="widget". NEW_TASK is required to start an
     * activity from a service context.
     */
    private PendingIntent createMainPendingIntent() {
        Intent mainIntent = new Intent();
        mainIntent.setPackage(getPackageName());
        mainIntent.setComponent(new ComponentName(getPackageName(),
                "com.dradenix.mjweather.MainActivity"));
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("where", "widget");
        return PendingIntent.getActivity(this, 0, mainIntent, 0);
    }

    private void showForegroundNotification() {
        try {
            Notification notification = new NotificationCompat.Builder(this, MJNotificationChannel.APP_WIDGET.getChannelId())
                    .setSmallIcon(com.dradenix.base.R.drawable.moji_icon_transparent)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.slogan))
                    .setContentIntent(createMainPendingIntent())
                    .build();
            // Any exception thrown while building or posting the notification is logged and
            // swallowed, so onCreate and onStartCommand carry on without foreground status.
            startForeground(54321, notification);
        } catch (Exception e) {
            MJLogger.e(HotSpotService.class.getSimpleName(), e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification();
        // Runs after the notification is posted, so the notify service is started while this
        // service is already in the foreground.
        MJAppWidgetProvider.startNotifyService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification posted under id 54321.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent startHot, int flags, int startId) {
        MJLogger.i(HotSpotService.class.getSimpleName(), "click is success----------");
        // Posted on every start command before forwarding, not only in onCreate.
        showForegroundNotification();
        if (startHot == null) {
            MJLogger.i(HotSpotService.class.getSimpleName(), "startHot Intent is null----------");
            // Nothing to forward, so the service leaves foreground and stops here as well.
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(startHot, flags, startId);
        }
        Intent it = null;
        // The default 100 matches no case, so a missing extra falls to the default branch and
        // nothing is broadcast; for example, 52 targets CMojiWidget5x2.
        int widgetSize = startHot.getIntExtra("widgetsize", 100);
        switch (widgetSize) {
            case 51:
                it = new Intent(this, CMojiWidget5x1.class);
                break;
            case 52:
                it = new Intent(this, CMojiWidget5x2.class);
                break;
            case 41:
                it = new Intent(this, CMojiWidget4x1.class);
                break;
            case 42:
                it = new Intent(this, CMojiWidget4x2.class);
                break;
            default:
                MJLogger.i("----------------", "widgetsize is error");
                break;
        }

        if (it != null) {
            // The provider receives the same action as the click that started this service.
            it.setAction(startHot.getAction());
            // -1 is the "absent" sentinel, so a caller's real index of -1 is not forwarded.
            int index = startHot.getIntExtra("index", -1);
            if (index != -1) {
                it.putExtra("index", index);
            }
            sendBroadcast(it);
        }

        // Stops after one command whether or not a broadcast was sent, so each click is a separate
        // start and stop.
        stopForeground(true);
        stopSelf();
        return super.onStartCommand(startHot, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}

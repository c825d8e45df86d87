/*
 * Handles the alarm-fired intent end to end. It rebuilds the alarm from raw parcel bytes, then
 * either disables a one-shot alarm or reschedules the next system alarm through AlarmClockManager.
 * Alarms more than 30 minutes late are dropped. For a live alarm it holds a wake lock, closes
 * system dialogs, chooses an alert activity by keyguard state and the alarm's activity fields,
 * launches it, posts a notification and may vibrate. It releases the wake lock two seconds later,
 * so each acquire here is paired with that delayed release.
 */
package com.dradenix.alarm.clock;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dradenix.alarm.R;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;

public class AlarmClockService extends Service {

    private static final String TAG = "AlarmClockService";

    /**
     * Only this action does any work; any other action falls through to the final return
     * untouched.
     */
    public static final String ALARM_CLOCK_ALERT = "com.dradenix.mjweather.ALARM_CLOCK_ALERT";

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is only usable through startService.
        return null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A restarted sticky service can receive a null intent; there is nothing to alert, so the
        // service asks not to be restarted.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        MJLogger.logMessage(TAG, "AlarmClockService onStartCommand Action = " + intent.getAction());
        if (ALARM_CLOCK_ALERT.equals(intent.getAction())) {
            //onAlarmReceived
            AlarmClockData alarm = null;
            byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
            if (data != null) {
                // The alarm travels as marshalled Parcel bytes. unmarshall leaves the read
                // position at the end, so it must be reset to 0 before the creator reads, or every
                // field would read past the data.
                Parcel in = Parcel.obtain();
                in.unmarshall(data, 0, data.length);
                in.setDataPosition(0);
                alarm = AlarmClockData.CREATOR.createFromParcel(in);
                in.recycle();
            }
            // Without the extra there is nothing to show, so only the next system alarm is
            // rescheduled.
            if (null == alarm) {
                MJLogger.logMessage(TAG, "AlarmClockService AlarmClockData null set next alarm");
                AlarmClockManager.refreshSystemAlert(this.getApplicationContext());
                return START_STICKY_COMPATIBILITY;
            } else {
                //disable one-shot alarms, schedule the next one for repeating alarms
                if (!alarm.daysOfWeek.isRepeating()) {
                    MJLogger.logMessage(TAG, "!alarm.daysOfWeek.isRepeating() disable alarm clock id:" + alarm.id);
                    // One-shot alarms are turned off by id so they do not fire again.
                    AlarmClockManager.enableAlarmClock(this.getApplicationContext(), alarm.id, false);
                } else {
                    MJLogger.logMessage(TAG, "alarm.daysOfWeek.isRepeating() set next alarm");
                    // Repeating alarms stay enabled, and the refresh schedules their next
                    // occurrence.
                    AlarmClockManager.refreshSystemAlert(this.getApplicationContext());
                }
            }


            // The disable or reschedule above has already run even when this check drops the
            // alarm. Example: time 1,000,000 and now 2,800,001 exceeds 1,000,000 + 1,800,000, so
            // it returns without alerting.
            long now = System.currentTimeMillis();
            // alarms more than 30 minutes late are dropped
            if (now > alarm.time + 1800000L) {
                MJLogger.logMessage(TAG, "now:" + now + ", alarm.time:" + alarm.time + ", time over stale window abort alarm");
                return START_STICKY_COMPATIBILITY;
            }
            // Every return before this line skips acquiring, so only the delayed release below is
            // paired with it.
            AlarmAlertWakeLock.acquireWakeLock(this.getApplicationContext());
            this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            MJLogger.logMessage(TAG, "send broadcast:" + Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            String ALARM_ALERT_ACTION = "com.dradenix.mjweather.alarmalert";
            String ALARM_ALERT_FULL_ACTION = "com.dradenix.mjweather.alarmalertfullscreen";
            String pkgName = this.getPackageName();
            // Trace: if AlarmAlertActivity is set, mACN targets it. When locked and
            // AlarmAlertFullScreenActivity is set, mACN is replaced by that component. When locked
            // without it, action stays full-screen while mACN keeps any earlier component.
            String action = ALARM_ALERT_FULL_ACTION;
            String unlockedAction;
            ComponentName mACN = null;
            if (!TextUtils.isEmpty(alarm.AlarmAlertActivity)) {
                try {
                    // If the constructor throws, mACN stays null and the implicit-action path
                    // below is used.
                    mACN = new ComponentName(getPackageName(), alarm.AlarmAlertActivity);
                } catch (Exception e) {
                    MJLogger.e(TAG, e);
                }
                unlockedAction = ALARM_ALERT_FULL_ACTION;
            } else {
                unlockedAction = ALARM_ALERT_ACTION;
            }
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            //if locked
            if (km.inKeyguardRestrictedInputMode()) {
                MJLogger.logMessage(TAG, "KeyguardManager inKeyguardRestrictedInputMode");
                if (!TextUtils.isEmpty(alarm.AlarmAlertFullScreenActivity)) {
                    try {
                        // On failure mACN keeps whatever AlarmAlertActivity value was set earlier.
                        mACN = new ComponentName(getPackageName(), alarm.AlarmAlertFullScreenActivity);
                    } catch (Exception e) {
                        MJLogger.e(TAG, e);
                    }
                    action = unlockedAction;
                }
            } else {
                action = unlockedAction;
            }


            // Both intents are restricted to this package, so an action-based launch resolves only
            // to this app's activities.
            final Intent fullScreenIntentFinal = new Intent();
            fullScreenIntentFinal.setPackage(pkgName);

            final Intent launchIntent = new Intent();
            launchIntent.setPackage(pkgName);

            if (mACN != null) {
                MJLogger.logMessage(TAG, "alarm triggered set component:" + mACN);
                fullScreenIntentFinal.setComponent(mACN);
                launchIntent.setComponent(mACN);
            } else {
                MJLogger.logMessage(TAG, "alarm triggered bug activity is null, using action:" + action + "   set next alarm");
                // With no component available, the alarm is rescheduled again and launching falls
                // back to the chosen implicit action.
                AlarmClockManager.refreshSystemAlert(this.getApplicationContext());
                fullScreenIntentFinal.setAction(action);
                launchIntent.setAction(action);
            }

            fullScreenIntentFinal.putExtra("intent.extra.alarm", alarm);
            // The alarm id is the request code, so each alarm gets its own PendingIntent. With
            // flags 0, an existing matching one is reused as is.
            PendingIntent notifyClick = PendingIntent.getActivity(this, alarm.id, fullScreenIntentFinal, 0);
            final String label = alarm.getLabelOrDefault(getApplicationContext());

            launchIntent.putExtra("intent.extra.alarm", alarm);
            // NEW_TASK is required when starting an activity from a service context.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

            try {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setContentIntent(notifyClick)
                        .setTicker(label)
                        .setWhen(alarm.time)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(label)
                        .setAutoCancel(false);
                //设置通知栏图标
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.moji_icon_transparent);
                    builder.setColor(ContextCompat.getColor(this, R.color.moji_icon_bg));
                } else {
                    builder.setSmallIcon(R.drawable.notification_icon);
                }
                // The notification is posted under id alarm.id + 301; for example, id 5 uses 306,
                // so each alarm replaces only its own notification.
                final Notification n = builder.build();

                n.flags |= Notification.FLAG_SHOW_LIGHTS;


                MJLogger.logMessage(TAG, "alarm triggered start activity");
                // The activity starts before the notification is posted, so if this throws, the
                // catch skips the notification entirely.
                startActivity(launchIntent);

                n.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
                if (alarm.vibrate) {
                    MJLogger.logMessage(TAG, "alarm triggered need vibrate");
                    final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // Wait 0 ms, vibrate 500, pause 200, vibrate 500; a repeat index of -1 plays
                    // the pattern once.
                    final long[] vibratePattern = {0, 500, 200, 500};
                    boolean hasPermission = EasyPermissions.hasPermissions(this, Manifest.permission.VIBRATE);
                    if (hasPermission) {
                        if (vibrator != null) {
                            vibrator.vibrate(vibratePattern, -1);
                        }
                    } else {
                        // Without the permission, vibration is left to the notification's default
                        // instead.
                        n.defaults |= Notification.DEFAULT_VIBRATE;
                        MJLogger.logMessage(TAG, "no permission");
                    }
                }

                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify((alarm.id + 301), n);
                MJLogger.logMessage(TAG, "alarm triggered send notification");
            } catch (Exception e) {
                // Failures are only logged; the wake-lock release below is still scheduled.
                MJLogger.e(TAG, e);
            }

            // The Handler uses the looper of the calling thread, the main thread for
            // onStartCommand, and runs the release after 2000 ms.
            Handler mHandle = new Handler();
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlarmAlertWakeLock.releaseWakeLock();
                }
            }, 2000);


        }

        return START_STICKY_COMPATIBILITY;
    }
}

/*
 * Base for push notification types. Subclasses supply the intent to open and an optional large
 * icon. showPush picks an id, wraps the intent in an immutable PendingIntent keyed by that id,
 * builds a notification on the push channel and posts it under the same id.
 */
package com.dradenix.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.dradenix.base.notify.MJNotificationChannel;

/**
 * One kind of push: builds the intent its notification opens and its large icon, and shows it.
 */
public abstract class AbsPushType {

    /**
     * Push message this type shows; showPush reads its title and alert text.
     */
    protected PushData mData;

    public AbsPushType(PushData data) {
        this.mData = data;
    }

    protected abstract Intent buildIntent(Context context);

    protected abstract Bitmap getLargeIcon();

    /**
     * The app's launch screen in a new task; each type adds its extras.
     */
    protected Intent createIntent(Context context) {
        // Falls back to a bare MAIN intent restricted to this package when the package manager has
        // no launch intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setPackage(context.getPackageName());
        }
        // NEW_TASK is needed to start an activity from a non-activity context such as a push
        // service. CLEAR_TOP reuses an existing copy of the target by clearing the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Marks the launch as coming from a push, so the opened screen can tell this apart.
        intent.putExtra("from_push", true);
        return intent;
    }

    protected boolean isSquareIcon() {
        // True on Lollipop and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Notification id: the push id when it is a number, else the type's name.
     */
    protected int getNotifyId() {
        // A numeric pid such as "1024" becomes id 1024. A non-numeric pid falls through to the
        // name's hash, and a missing name gives 0.
        if (mData != null && !TextUtils.isEmpty(mData.pid)) {
            try {
                return Integer.parseInt(mData.pid);
            } catch (NumberFormatException ignored) {
            }
        }
        return mData == null || mData.name == null ? 0 : mData.name.hashCode();
    }

    public void showPush(Context context) {
        Intent intent = buildIntent(context);
        int id = getNotifyId();
        // Using the id as request code keeps a separate PendingIntent for each notification.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MJNotificationChannel.PUSH.getChannelId())
                .setSmallIcon(R.drawable.moji_icon_transparent)
                .setContentTitle(mData.title)
                .setContentText(mData.alert)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        Bitmap largeIcon = getLargeIcon();
        if (largeIcon != null) {
            // The large icon is optional; without one, the notification shows only the small icon.
            builder.setLargeIcon(largeIcon);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Posting under an id that is already showing replaces that notification instead of
            // adding another.
            manager.notify(id, builder.build());
        }
    }
}

package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Getui push service (runs in :pushservice): a start intent with the extra
 * "payload" (the message bytes) is one delivered message; it goes to the app's registered
 * {@link GTIntentService} unless push is turned off. One with the extra "url" is a dynamic page,
 * shown in the app's {@link GTBaseActivity}.
 */
public class PushService extends Service {
    public static final String EXTRA_PAYLOAD = "payload";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)
                && PushManager.getInstance().isPushTurnedOn(this)) {
            String receiver = PushManager.receiverClass(this);
            if (receiver != null) {
                Intent message = new Intent();
                message.setClassName(this, receiver);
                message.putExtra(EXTRA_PAYLOAD, intent.getByteArrayExtra(EXTRA_PAYLOAD));
                message.putExtra("messageId", intent.getStringExtra("messageId"));
                startService(message);
            }
        }
        if (intent != null && intent.hasExtra("url") && PushManager.getInstance().isPushTurnedOn(this)) {
            openDynamicPage(intent.getStringExtra("url"));
        }
        return START_STICKY;
    }

    /** A dynamic page opens in the app's own activity that extends GTBaseActivity, as the SDK finds it in the manifest. */
    private void openDynamicPage(String url) {
        try {
            for (android.content.pm.ActivityInfo activity : getPackageManager().getPackageInfo(getPackageName(),
                    android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
                if (GTBaseActivity.class.isAssignableFrom(Class.forName(activity.name))) {
                    startActivity(new Intent().setClassName(this, activity.name).putExtra("url", url)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

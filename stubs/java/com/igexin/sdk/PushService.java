package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Getui push service (runs in :pushservice): a start intent with the extra
 * "payload" (the message bytes) is one delivered message; it goes to the app's registered
 * {@link GTIntentService} unless push is turned off.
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
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

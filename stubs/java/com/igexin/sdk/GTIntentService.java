package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for the Getui message receiver base: the push service starts it with a payload, and
 * it hands the message to the app's subclass.
 */
public abstract class GTIntentService extends Service {

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public void onReceiveClientId(Context context, String clientid) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(PushService.EXTRA_PAYLOAD)) {
            GTTransmitMessage msg = new GTTransmitMessage();
            msg.setPayload(intent.getByteArrayExtra(PushService.EXTRA_PAYLOAD));
            msg.setMessageId(intent.getStringExtra("messageId"));
            msg.setClientId(PushManager.getInstance().getClientid(this));
            onReceiveMessageData(this, msg);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * The app's subclass of the push SDK service. On creation it registers the intent service that
 * handles incoming messages.
 */
package com.dradenix.push;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;

/**
 * The push SDK's service in :pushservice; it hands received messages to {@link MJPushIntentService}.
 */
public class MJPushService extends PushService {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the handler as soon as the service starts, so messages from then on go to
        // MJPushIntentService.
        PushManager.getInstance().registerPushIntentService(this, MJPushIntentService.class);
    }
}

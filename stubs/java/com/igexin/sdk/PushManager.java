package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager (the SDK is not served by any registry): keeps the
 * push service and message receiver the app names, a client id and the on/off state, and starts
 * the push service. Messages reach the app through {@link PushService}.
 */
public class PushManager {
    static final String PREFS = "getui_standin";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        prefs(context).edit().putString("service", serviceClass.getName()).apply();
        getClientid(context);
        context.startService(new Intent(context, serviceClass));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> receiver) {
        prefs(context).edit().putString("receiver", receiver.getName()).apply();
    }

    /**
     * A random id made once per install, as the real service hands one out after registering.
     */
    public String getClientid(Context context) {
        SharedPreferences p = prefs(context);
        String id = p.getString("cid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("cid", id).apply();
        }
        return id;
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", true);
    }

    static String receiverClass(Context context) {
        return prefs(context).getString("receiver", null);
    }
}

/*
 * Receives the notification button's action and re-broadcasts it as "notification_btn_cancle",
 * carrying the same appId extra. Any other action or a null intent is ignored.
 */
package com.dradenix.mjappstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The cancel button of a download notification: hands the app id on to the running download,
 * which listens for "notification_btn_cancle".
 */
public class AppStoreNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"notification_action_name".equals(intent.getAction())) {
            return;
        }
        Intent cancel = new Intent("notification_btn_cancle");
        // setPackage limits the re-broadcast to receivers of this app.
        cancel.setPackage(context.getPackageName());
        cancel.putExtra("appId", intent.getStringExtra("appId"));
        context.sendBroadcast(cancel);
    }
}

/*
 * Maps each received broadcast action to one call on the MJWidgetManager singleton: a layer
 * redraw, a full widget update, or a reset followed by a full update.
 */
package com.dradenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradenix.appwidget.core.ELayer;
import com.dradenix.appwidget.core.MJWidgetManager;
import com.dradenix.tool.log.MJLogger;

/**
 * Registered by NotifyService: the minute tick redraws the widgets' time layer, and the widget
 * broadcasts of MainThreadSkinUpdate redraw the layers they name.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        // With no action or no context there is nothing to dispatch, so the broadcast is dropped.
        if (action == null || context == null) {
            return;
        }
        MJLogger.d("ScreenReceiver", "onReceive " + action);
        MJWidgetManager manager = MJWidgetManager.getInstance();
        switch (action) {
            case Intent.ACTION_TIME_TICK:
                manager.updateLayer(context, ELayer.TIME_TICK);
                break;
            case "com.dradenix.widget.update.background":
                manager.updateLayer(context, ELayer.BACKGROUND);
                break;
            case "com.dradenix.widget.update.reload":
                // The reset must come first so the update that follows sees it.
                manager.resetStrategy();
                manager.updateWidgets(context);
                break;
            // These two actions lead to the same full update.
            case "com.dradenix.widget.update.all":
            case "com.dradenix.widget.update.language":
                manager.updateWidgets(context);
                break;
            // Any other action is ignored.
            default:
                break;
        }
    }
}

/*
 * Home-screen widget provider for the 5x2 size: it passes each hotspot tap on to the base class's
 * dispatchHotspot and reports ST_5x2 as its size.
 */
package com.dradenix.mjweather;

import android.content.Context;
import android.content.Intent;

import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.appwidget.core.MJAppWidgetProvider;
import com.dradenix.appwidget.hotspot.EHotspotPosition;

/**
 * The 5x2 home-screen widget.
 */
public class CMojiWidget5x2 extends MJAppWidgetProvider {
    @Override
    protected void onHotspotReceived(Context context, EHotspotPosition hPosition, Intent intent) {
        dispatchHotspot(context, hPosition, intent);
    }

    @Override
    protected EWidgetSize getWidgetSize() {
        return EWidgetSize.ST_5x2;
    }
}

/*
 * Turns widget update requests into full rebuilds of one of four RemoteViews classes, chosen by
 * widget size. The face, background, all-layers and config requests act the same way. For each
 * non-null size in the array they build a new view object, run its updateView, then push it with
 * updateWidget. Sizes outside the four handled cases are ignored, and the action and flag
 * arguments are not used. Setting and content requests do nothing. A time tick only calls
 * getCurrentWeather and discards the result.
 */
package com.dradenix.appwidget.original;

import android.content.Context;

import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.activity.WidgetConfigListener;
import com.dradenix.appwidget.core.AWUpdateStrategy;
import com.dradenix.appwidget.core.EWidgetSize;

public class ViewUpdateStrategy extends AWUpdateStrategy {

    @Override
    public void updateTimeTickLayer(Context context, String action, boolean fromUser, EWidgetSize... widgets) {
        // The result is discarded; no widget views are touched on a time tick.
        new WeatherRepeater().getCurrentWeather();
    }

    /**
     * A new RemoteViews object is built on every call, so each push starts from the layout plus
     * only the actions set by this updateView.
     */
    private void updateRemoteViews4X1(Context context) {
        final ViewRemoteViews4X1 remoteViews = new ViewRemoteViews4X1(context);
        remoteViews.updateView(context);
        updateWidget(context, remoteViews);
    }

    private void updateRemoteViews4X2(Context context) {
        final ViewRemoteViews4X2 remoteViews = new ViewRemoteViews4X2(context);
        remoteViews.updateView(context);
        updateWidget(context, remoteViews);
    }

    private void updateRemoteViews5X1(Context context) {
        final ViewRemoteViews5X1 remoteViews = new ViewRemoteViews5X1(context);
        remoteViews.updateView(context);
        updateWidget(context, remoteViews);
    }

    private void updateRemoteViews5X2(Context context) {
        final ViewRemoteViews5X2 remoteViews = new ViewRemoteViews5X2(context);
        remoteViews.updateView(context);
        updateWidget(context, remoteViews);
    }

    @Override
    public void updateFaceLayer(Context context, String action, boolean ignoreInterval, EWidgetSize... widgetSizes) {
        // Each entry triggers its own rebuild, so a size listed twice is rebuilt and pushed twice.
        for (EWidgetSize size : widgetSizes) {
            if (size == null) {
                continue;
            }
            switch (size) {
                case ST_4x1:
                    updateRemoteViews4X1(context);
                    break;
                case ST_4x2:
                    updateRemoteViews4X2(context);
                    break;
                case ST_5x1:
                    updateRemoteViews5X1(context);
                    break;
                case ST_5x2:
                    updateRemoteViews5X2(context);
                    break;
            }
        }

    }

    @Override
    public void updateBackgroundLayer(Context context, String action, boolean ignoreInterval, EWidgetSize... widgetSizes) {
        // A background-only request still rebuilds and pushes the whole widget, exactly as
        // updateFaceLayer does.
        for (EWidgetSize size : widgetSizes) {
            if (size == null) continue;

            switch (size) {
                case ST_4x1:
                    updateRemoteViews4X1(context);
                    break;
                case ST_4x2:
                    updateRemoteViews4X2(context);
                    break;
                case ST_5x1:
                    updateRemoteViews5X1(context);
                    break;
                case ST_5x2:
                    updateRemoteViews5X2(context);
                    break;
            }
        }
    }

    @Override
    public void updateAllLayers(Context context, String action, boolean ignoreInterval, EWidgetSize... widgetSizes) {

        // Same per-size full rebuild as the face and background requests.
        for (EWidgetSize size : widgetSizes) {
            if (size == null) continue;
            switch (size) {
                case ST_4x1:
                    updateRemoteViews4X1(context);
                    break;
                case ST_4x2:
                    updateRemoteViews4X2(context);
                    break;
                case ST_5x1:
                    updateRemoteViews5X1(context);
                    break;
                case ST_5x2:
                    updateRemoteViews5X2(context);
                    break;
            }
        }
    }

    @Override
    public void updateSettingLayer(Context context, String action, boolean ignoreInterval, EWidgetSize... widgetSizes) {
    }

    @Override
    public void updateContentLayer(Context context, String action, boolean ignoreInterval, EWidgetSize... widgetSizes) {
    }

    @Override
    public void updateConfigLayer(Context context, String action, boolean fromUser,
                                   WidgetConfigListener listener, EWidgetSize... widgetSizes) {
        // The listener is not called here; a config request just rebuilds the listed sizes.
        for (EWidgetSize size : widgetSizes) {
            if (size == null) {
                continue;
            }
            switch (size) {
                case ST_4x1:
                    updateRemoteViews4X1(context);
                    break;
                case ST_4x2:
                    updateRemoteViews4X2(context);
                    break;
                case ST_5x1:
                    updateRemoteViews5X1(context);
                    break;
                case ST_5x2:
                    updateRemoteViews5X2(context);
                    break;
            }
        }
    }
}

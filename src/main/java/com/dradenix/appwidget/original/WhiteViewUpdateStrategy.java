/*
 * Turns a layer-update request for the white widget theme into full rebuilds of the matching
 * RemoteViews. For each requested size, a size-specific helper builds a new RemoteViews object,
 * fills it with updateView, and pushes it with updateWidget. The config, face, background and
 * all-layers requests run the same dispatch. The setting and content requests do nothing. The
 * time-tick request only asks WeatherRepeater for the current weather, without redrawing anything.
 */
package com.dradenix.appwidget.original;

import android.content.Context;

import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.activity.WidgetConfigListener;
import com.dradenix.appwidget.core.AWUpdateStrategy;
import com.dradenix.appwidget.core.EWidgetSize;

public class WhiteViewUpdateStrategy extends AWUpdateStrategy {
    /**
     * Each helper runs the same three steps: construct (which fixes the layout), fill with
     * updateView, then push with updateWidget. updateWidget receives the views only after they are
     * fully populated.
     */
    private void updateRemoteViews4x1(Context contex) {
        WhiteViewRemoteViews4X1 remoteViews_4x1 = new WhiteViewRemoteViews4X1(contex);
        remoteViews_4x1.updateView(contex);
        updateWidget(contex, remoteViews_4x1);
    }

    private void updateRemoteViews4x2(Context context) {
        WhiteViewRemoteViews4X2 remoteViews_4x2 = new WhiteViewRemoteViews4X2(context);
        remoteViews_4x2.updateView(context);
        updateWidget(context, remoteViews_4x2);
    }

    private void updateRemoteViews5x1(Context context) {
        WhiteViewRemoteViews5X1 remoteViews_5x1 = new WhiteViewRemoteViews5X1(context);
        remoteViews_5x1.updateView(context);
        updateWidget(context, remoteViews_5x1);
    }

    private void updateRemoteViews5x2(Context context) {
        WhiteViewRemoteViews5X2 remoteViews_5x2 = new WhiteViewRemoteViews5X2(context);
        remoteViews_5x2.updateView(context);
        updateWidget(context, remoteViews_5x2);
    }

    @Override
    public void updateConfigLayer(Context context, String city, boolean isForce,
                                          WidgetConfigListener listener, EWidgetSize... sizes) {
        // Sizes are handled in the order given. Null entries and any size outside the four listed
        // ones are skipped. An empty varargs call does nothing, and a size passed twice is rebuilt
        // and pushed twice.
        for (EWidgetSize size : sizes) {
            if (size != null) {
                switch (size) {
                    case ST_4x1:
                        updateRemoteViews4x1(context);
                        break;
                    case ST_4x2:
                        updateRemoteViews4x2(context);
                        break;
                    case ST_5x1:
                        updateRemoteViews5x1(context);
                        break;
                    case ST_5x2:
                        updateRemoteViews5x2(context);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    public void updateSettingLayer(Context context, String city, boolean isForce, EWidgetSize... sizes) {

    }

    @Override
    public void updateContentLayer(Context context, String city, boolean isForce, EWidgetSize... sizes) {

    }

    @Override
    public void updateFaceLayer(Context context, String city, boolean isForce, EWidgetSize... sizes) {
        // Every rebuild redraws the whole widget, so a face-layer request produces the same output
        // as a full update.
        for (EWidgetSize size : sizes) {
            if (size != null) {
                switch (size) {
                    case ST_4x1:
                        updateRemoteViews4x1(context);
                        break;
                    case ST_4x2:
                        updateRemoteViews4x2(context);
                        break;
                    case ST_5x1:
                        updateRemoteViews5x1(context);
                        break;
                    case ST_5x2:
                        updateRemoteViews5x2(context);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    public void updateBackgroundLayer(Context context, String city, boolean isForce, EWidgetSize... sizes) {
        // The background request rebuilds the full views as well. It does not go through the 5x2
        // class's empty updateBackgraoundLayer override.
        for (EWidgetSize size : sizes) {
            if (size != null) {
                switch (size) {
                    case ST_4x1:
                        updateRemoteViews4x1(context);
                        break;
                    case ST_4x2:
                        updateRemoteViews4x2(context);
                        break;
                    case ST_5x1:
                        updateRemoteViews5x1(context);
                        break;
                    case ST_5x2:
                        updateRemoteViews5x2(context);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    public void updateAllLayers(Context context, String city, boolean isForce, EWidgetSize... sizes) {
        // A full update runs the same per-size rebuild as the single-layer requests above.
        for (EWidgetSize size : sizes) {
            if (size != null) {
                switch (size) {
                    case ST_4x1:
                        updateRemoteViews4x1(context);
                        break;
                    case ST_4x2:
                        updateRemoteViews4x2(context);
                        break;
                    case ST_5x1:
                        updateRemoteViews5x1(context);
                        break;
                    case ST_5x2:
                        updateRemoteViews5x2(context);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    public void updateTimeTickLayer(Context context, String city, boolean isForce, EWidgetSize... sizes) {
        // The weather returned is discarded, and no RemoteViews are built or pushed on a time
        // tick.
        new WeatherRepeater().getCurrentWeather();
    }
}

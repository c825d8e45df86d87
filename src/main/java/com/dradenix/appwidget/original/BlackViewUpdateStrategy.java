/*
 * Drives the black-themed weather widgets in four sizes (4x1, 4x2, 5x1 and 5x2) for each
 * layer-update request of AWUpdateStrategy. Each request loops over the requested sizes, skips
 * nulls and calls a per-size helper. The helper builds a fresh RemoteViews subclass for that size,
 * runs one of updateView, deleteSetting or refreshSetting on it, and pushes it with updateWidget.
 * Config, face, background and all-layer requests all do a full updateView. Content-layer requests
 * only remove the settings panel, and setting-layer requests show it.
 */
package com.dradenix.appwidget.original;

import android.content.Context;

import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.activity.WidgetConfigListener;
import com.dradenix.appwidget.core.AWUpdateStrategy;
import com.dradenix.appwidget.core.EWidgetSize;

public class BlackViewUpdateStrategy extends AWUpdateStrategy {

    /**
     * Every helper builds a new views object, so nothing from an earlier update is reused. The
     * object must be filled before updateWidget pushes it to the widget host.
     */
    private void updateWidget4x1(Context pContext) {
        BlackViewRemoteViews4X1 views = new BlackViewRemoteViews4X1(pContext);
        views.updateView(pContext);
        updateWidget(pContext, views);
    }

    private void deleteSetting4x1(Context pContext) {
        BlackViewRemoteViews4X1 views = new BlackViewRemoteViews4X1(pContext);
        views.deleteSetting(pContext);
        updateWidget(pContext, views);
    }

    private void refreshSetting4x1(Context pContext) {
        BlackViewRemoteViews4X1 views = new BlackViewRemoteViews4X1(pContext);
        views.refreshSetting(pContext);
        updateWidget(pContext, views);
    }

    private void updateWidget4x2(Context pContext) {
        BlackViewRemoteViews4X2 views = new BlackViewRemoteViews4X2(pContext);
        views.updateView(pContext);
        updateWidget(pContext, views);
    }

    private void deleteSetting4x2(Context pContext) {
        BlackViewRemoteViews4X2 views = new BlackViewRemoteViews4X2(pContext);
        views.deleteSetting(pContext);
        updateWidget(pContext, views);
    }

    private void refreshSetting4x2(Context pContext) {
        BlackViewRemoteViews4X2 views = new BlackViewRemoteViews4X2(pContext);
        views.refreshSetting(pContext);
        updateWidget(pContext, views);
    }

    private void updateWidget5x1(Context pContext) {
        BlackViewRemoteViews5X1 views = new BlackViewRemoteViews5X1(pContext);
        views.updateView(pContext);
        updateWidget(pContext, views);
    }

    private void deleteSetting5x1(Context pContext) {
        BlackViewRemoteViews5X1 views = new BlackViewRemoteViews5X1(pContext);
        views.deleteSetting(pContext);
        updateWidget(pContext, views);
    }

    private void refreshSetting5x1(Context pContext) {
        BlackViewRemoteViews5X1 views = new BlackViewRemoteViews5X1(pContext);
        views.refreshSetting(pContext);
        updateWidget(pContext, views);
    }

    private void updateWidget5x2(Context pContext) {
        BlackViewRemoteViews5X2 views = new BlackViewRemoteViews5X2(pContext);
        views.updateView(pContext);
        updateWidget(pContext, views);
    }

    /**
     * Restores the weather face of the 5x2 widget without reloading its weather data.
     */
    private void deleteSetting5x2(Context pContext)
    {
        BlackViewRemoteViews5X2 views = new BlackViewRemoteViews5X2(pContext);
        views.deleteSetting(pContext);
        updateWidget(pContext, views);
    }

    private void refreshSetting5x2(Context pContext) {
        BlackViewRemoteViews5X2 views = new BlackViewRemoteViews5X2(pContext);
        views.refreshSetting(pContext);
        updateWidget(pContext, views);
    }

    @Override
    public void updateConfigLayer(Context pContext, String pCityID, boolean pShortDespFrequentlyUpdate, WidgetConfigListener listener, EWidgetSize... pArraySizes) {
        // Null entries are skipped, and sizes other than the four cases pass through the switch
        // without any update. The city ID, the flag and the listener do not change what is drawn.
        for (EWidgetSize ars : pArraySizes) {
            if (ars == null) {
                continue;
            }
            switch (ars) {
                case ST_4x1:
                    updateWidget4x1(pContext);
                    break;

                case ST_4x2:
                    updateWidget4x2(pContext);
                    break;

                case ST_5x1:
                    updateWidget5x1(pContext);
                    break;

                case ST_5x2:
                    updateWidget5x2(pContext);
                    break;
            }
        }
    }

    @Override
    public void updateFaceLayer(Context pContext, String cityId, boolean pDataChange, EWidgetSize... pArraySizes) {
        for (EWidgetSize ars : pArraySizes) {
            if (ars == null) {
                continue;
            }
            switch (ars) {
                case ST_4x1:
                    updateWidget4x1(pContext);
                    break;

                case ST_4x2:
                    updateWidget4x2(pContext);
                    break;

                case ST_5x1:
                    updateWidget5x1(pContext);
                    break;

                case ST_5x2:
                    updateWidget5x2(pContext);
                    break;
            }
        }
    }

    @Override
    public void updateBackgroundLayer(Context pContext, String pAreaID, boolean pDataChange, EWidgetSize... pArraySizes) {
        for (EWidgetSize ars : pArraySizes) {
            if (ars == null) {
                continue;
            }
            switch (ars) {
                case ST_4x1:
                    updateWidget4x1(pContext);
                    break;

                case ST_4x2:
                    updateWidget4x2(pContext);
                    break;

                case ST_5x1:
                    updateWidget5x1(pContext);
                    break;

                case ST_5x2:
                    updateWidget5x2(pContext);
                    break;
            }
        }
    }

    @Override
    public void updateContentLayer(Context pContext, String pAreaID, boolean pRetry, EWidgetSize... pArraySize) {
        for (EWidgetSize ars : pArraySize) {
            if (ars == null) {
                continue;
            }
            switch (ars) {
                case ST_4x1:
                    deleteSetting4x1(pContext);
                    break;

                case ST_4x2:
                    deleteSetting4x2(pContext);
                    break;

                case ST_5x1:
                    deleteSetting5x1(pContext);
                    break;

                case ST_5x2:
                    deleteSetting5x2(pContext);
                    break;
            }
        }
    }

    @Override
    public void updateAllLayers(Context pContext, String pAreaID, boolean pShortDespFrequentlyUpdate, EWidgetSize... pArraySizes) {
        for (EWidgetSize ars : pArraySizes) {
            if (ars == null) {
                continue;
            }
            switch (ars) {
                case ST_4x1:
                    updateWidget4x1(pContext);
                    break;

                case ST_4x2:
                    updateWidget4x2(pContext);
                    break;

                case ST_5x1:
                    updateWidget5x1(pContext);
                    break;

                case ST_5x2:
                    updateWidget5x2(pContext);
                    break;
            }
        }
    }

    @Override
    public void updateSettingLayer(Context context, String pAreaID, boolean pShortDespFrequentlyUpdate, EWidgetSize... pArraySizes) {
        for (EWidgetSize ars : pArraySizes) {
            if (ars == null) {
                continue;
            }
            switch (ars) {
                case ST_4x1:
                    refreshSetting4x1(context);
                    break;

                case ST_4x2:
                    refreshSetting4x2(context);
                    break;

                case ST_5x1:
                    refreshSetting5x1(context);
                    break;

                case ST_5x2:
                    refreshSetting5x2(context);
                    break;
            }
        }
    }

    @Override
    public void updateTimeTickLayer(Context pContext, String pAreaID, boolean cref, EWidgetSize... pArraySizes) {

        WeatherRepeater weatherRepeater = new WeatherRepeater();
        weatherRepeater.getCurrentWeather();
    }

}

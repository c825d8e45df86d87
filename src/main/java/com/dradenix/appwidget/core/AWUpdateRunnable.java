/*
 * Carries one queued widget redraw onto a worker thread. It captures the context, skin key,
 * refresh flag, target layer, strategy, listener and sizes when it is built. When it runs, it
 * calls the strategy method that matches the layer. An empty size list is widened to every size
 * that is currently placed, so callers can pass no sizes to mean all widgets.
 */
package com.dradenix.appwidget.core;

import android.content.Context;

import com.dradenix.appwidget.activity.WidgetConfigListener;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

/**
 * 控制更新任务执行的类，此类里面的方法将会在子线程里得到执行，它是一个包装类，它包装AWUpdateStrategy对象
 * 根据要更新的层调用strategy中对应的更新方法
 */
public class AWUpdateRunnable implements Runnable {

    private Context context;

    /**
     * 此变量为更新时传给strategy的key
     */
    private String key;

    private boolean refresh;

    /**
     * This constructor is package-private, so it is built only from this package, through the
     * widget manager's dispatch. The refresh value reaches the strategy as its hadSkin argument.
     */
    AWUpdateRunnable(Context context, boolean refresh, String key, ELayer layer, AWUpdateStrategy widgetUpdateStrategy, WidgetConfigListener listener, EWidgetSize... sizes) {
        this.context = context;
        this.key = key;
        this.refresh = refresh;
        this.layer = layer;
        this.strategy = widgetUpdateStrategy;
        this.sizes = sizes;
        this.listener = listener;
        // A null or empty array falls back to the provider's current set of enabled sizes. That
        // set can itself be empty, in which case the strategy receives no sizes.
        if (sizes == null || sizes.length == 0) {
            this.sizes = MJAppWidgetProvider.getWidgetSizes();
        }
        MJLogger.info("AWUpdateRunnable", "mWidgetArr:" + this.sizes.length);
    }

    private AWUpdateStrategy strategy;
    /**
     * 此枚举为桌面各层的枚举标志
     */
    private ELayer layer;

    private EWidgetSize[] sizes;
    private WidgetConfigListener listener;

    @Override
    public void run() {
        // A null context makes the runnable do nothing, so no strategy method is called.
        if (context == null) {
            return;
        }
        MJLogger.info("AWUpdateRunnable", "run:" + layer);
        switch (layer) {
            case CONFIG:
                // Only the CONFIG layer passes the listener on to the strategy.
                strategy.updateConfigLayer(context, key, refresh, listener, sizes);
                break;
            case FACE:
                strategy.updateFaceLayer(context, key, refresh, sizes);
                break;
            case BACKGROUND:
                strategy.updateBackgroundLayer(context, key, refresh, sizes);
                break;
            case ALL:
                strategy.updateAllLayers(context, key, refresh, sizes);
                break;
            case TIME_TICK:
                strategy.updateTimeTickLayer(context, key, refresh, sizes);
                break;
            case SETTING:
                strategy.updateSettingLayer(context, key, refresh, sizes);
                // The event for the settings page being shown is logged after the setting layer
                // has been drawn.
                EventManager.getInstance().logEvent(EVENT_TAG.WIDGET_SET_PAGE_SHOW);
                break;
            case CONTENT:
                strategy.updateContentLayer(context, key, refresh, sizes);
                break;
            default:
                break;
        }
    }
}

/*
 * Defines the drawing contract that every widget style implements, with one method per layer. Each
 * method takes a skin key, a hadSkin flag and the target sizes. Two helpers are shared by all
 * styles: one loads the skin description for a size, and one pushes a finished RemoteViews to the
 * home screen.
 */
package com.dradenix.appwidget.core;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.dradenix.appwidget.activity.WidgetConfigListener;
import com.dradenix.appwidget.image.ImageRemoteViews;
import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.appwidget.skin.SkinManager;
import com.dradenix.tool.log.MJLogger;

/**
 * widget更新过程抽象层，它定义了所有widget更新动作，不同的widget只需要实现此类即可完成widget的更新动作
 */
public abstract class AWUpdateStrategy {
    public abstract void updateConfigLayer(Context ctx, String key, boolean hadSkin, WidgetConfigListener listener, EWidgetSize... widgetArr);

    /**
     * @param ctx      上下文
     * @param widgetArr widget尺寸
     */
    public abstract void updateAllLayers(Context ctx, String key, boolean hadSkin, EWidgetSize... widgetArr);


    public abstract void updateBackgroundLayer(Context ctx, String key, boolean hadSkin, EWidgetSize... widgetArr);
    public abstract void updateContentLayer(Context ctx, String key, boolean hadSkin, EWidgetSize... widgetArr);
    public abstract void updateFaceLayer(Context ctx, String key, boolean hadSkin, EWidgetSize... widgets);

    public abstract void updateSettingLayer(Context ctx, String key, boolean hadSkin, EWidgetSize... widgets);

    public abstract void updateTimeTickLayer(Context ctx, String key, boolean hadSkin, EWidgetSize... widgets);

    /**
     * Builds a new SkinManager on every call. The result can be null; that case is only logged,
     * and the null is still returned to the caller.
     */
    public SkinInfo loadSkinInfo(Context ctx, EWidgetSize widgetSize) {
        SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText> info = new SkinManager().getSkinInfo(ctx, widgetSize);
        if (info == null) {
            MJLogger.error("HelloK", "null == info");
        }
        return info;
    }

    public void updateWidget(Context ctx, MJRemoteViews views) {
        MJLogger.info("AWUpdateStrategy", "i have be update");
        // The ComponentName is built from the provider class of the views. updateAppWidget with a
        // ComponentName updates every placed instance of that provider at once.
        ComponentName c_name = new ComponentName(ctx, views.getProviderClz());
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(ctx);
        try {
            widgetManager.updateAppWidget(c_name, views);
        } catch (Exception e) {
            MJLogger.error("AWUpdateStrategy", e.getMessage());
            MJLogger.reportException(e);
            //判断view不为空并且改了之后再次刷新，防止错误时样式错乱
            if (views != null && views instanceof ImageRemoteViews) {
                ((ImageRemoteViews) views).showFace(ctx, true);
                widgetManager.updateAppWidget(c_name, views);
            }

        }
    }
}

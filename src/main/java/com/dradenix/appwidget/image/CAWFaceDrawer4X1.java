/*
 * Draws the skin layers of the 4X1 widget face: background, divider line, location and refresh
 * icons. There is one shared instance; getInstance gives it fresh ImageRemoteViews4X1 on every
 * call before returning it. Each draw method builds a file in the skin folder, calls
 * restorePngCopy on it, decodes it synchronously with Picasso and scales it into the picture slot
 * on the canvas. An IOException is logged and that layer is skipped. The background is special: it
 * may instead be shown as a packaged drawable on the backgroundLayer view, or hidden, depending on
 * a preference and a flag.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.core.AWPrefer;
import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class CAWFaceDrawer4X1 extends CAWFaceDrawer {

    /**
     * Passes null views to the parent; getInstance sets the real views before the instance is
     * handed out.
     */
    private CAWFaceDrawer4X1() {
        super(null);
    }

    /**
     * The singleton's views are replaced on every call, so it always draws into the views of the
     * most recent caller's context.
     */
    public static CAWFaceDrawer4X1 getInstance(Context context) {
        SingleHolder.INSTANCE.setRemoteViews(new ImageRemoteViews4X1(context));
        return SingleHolder.INSTANCE;
    }

    /**
     * Holder idiom: class initialization creates INSTANCE on first access in a thread-safe way,
     * with no explicit locking.
     */
    private static class SingleHolder {
        private static final CAWFaceDrawer4X1 INSTANCE = new CAWFaceDrawer4X1();
    }

    @Override
    protected void drawBackgroundPicture(Context context, Canvas canvas,
            SkinInfo.DrawPicture pic, boolean showDefaultBg, Weather weather) {
        // Only a widgetUseBack of 0 lets a background appear; any other value just hides the
        // backgroundLayer view.
        if (new AWPrefer(context).getWidgetUseBack() == 0) {
            // When the flag is true, the packaged drawable is shown on the backgroundLayer view,
            // and nothing is drawn on the canvas.
            if (showDefaultBg) {
                remoteViews.setViewVisibility(R.id.backgroundLayer, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.backgroundLayer, R.drawable.org3_widgetback3);
            } else {
                remoteViews.setViewVisibility(R.id.backgroundLayer, View.GONE);
                try {
                    // restorePngCopy runs before the exists check, so the check sees the file as
                    // it is after that call.
                    File file = new File(SkinFolder.getSkinFolder(context), "widget_4X1_bkg");
                    restorePngCopy(file);
                    // If pic is null or the file is absent, nothing is drawn while the layer view
                    // stays hidden, leaving no background at all.
                    if (pic != null && file.exists()) {
                        Bitmap bitmap = Picasso.with(context).load(file).get();
                        drawScaledBitmap(canvas, bitmap, pic, null);
                    }
                } catch (IOException e) {
                    MJLogger.e("CAWFaceDrawer4X1", e);
                }
            }
        } else {
            remoteViews.setViewVisibility(R.id.backgroundLayer, View.GONE);
        }
    }

    @Override
    protected void drawDivLine(Context context, Canvas canvas, SkinInfo.DrawPicture pic) {
        try {
            // Unlike the background, there is no null or exists check here; any IOException from
            // the load is logged and the divider is skipped.
            File file = new File(SkinFolder.getSkinFolder(context), "widget_4X1_divideline");
            restorePngCopy(file);
            Bitmap bitmap = Picasso.with(context).load(file).get();
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer4X1", e);
        }
    }

    @Override
    protected void drawLocation(Context context, Canvas canvas, SkinInfo.DrawPicture pic) {
        try {
            // Same load sequence as the divider: build the skin file, restore it, decode, scale
            // into pic.
            File file = new File(SkinFolder.getSkinFolder(context), "widget_4X1_location");
            restorePngCopy(file);
            Bitmap bitmap = Picasso.with(context).load(file).get();
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer4X1", e);
        }
    }

    @Override
    protected void drawRefresh(Context context, Canvas canvas, SkinInfo.DrawPicture pic) {
        try {
            // Refresh icon; a failed load only logs and leaves the canvas without it.
            File file = new File(SkinFolder.getSkinFolder(context), "widget_4X1_refresh");
            restorePngCopy(file);
            Bitmap bitmap = Picasso.with(context).load(file).get();
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer4X1", e);
        }
    }

}

/*
 * Draws the skin layers of the 4X2 widget face: background, divider line, location and refresh
 * icons. A single shared instance is reused, and each getInstance call gives it new
 * CImageRemoteViews4X2. Each layer comes from a file in the skin folder that is passed to
 * restorePngCopy, decoded synchronously by Picasso and scaled into its picture slot. An
 * IOException is logged and only that layer is skipped. The background may instead be the packaged
 * drawable on the backgroundLayer view, or be hidden, depending on a preference and the
 * locateSuccess flag.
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

public class CAWFaceDrawer4X2 extends CAWFaceDrawer {

    /**
     * Null views go to the parent here; getInstance supplies real views before any drawing.
     */
    private CAWFaceDrawer4X2() {
        super(null);
    }

    /**
     * Each call swaps in new views built from this context, so earlier views held by the instance
     * are dropped.
     */
    public static CAWFaceDrawer4X2 getInstance(Context context) {
        SingleHolder.INSTANCE.setRemoteViews(new CImageRemoteViews4X2(context));
        return SingleHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE once, lazily and thread-safely, when this holder class is first
     * touched.
     */
    private static class SingleHolder {
        private static final CAWFaceDrawer4X2 INSTANCE = new CAWFaceDrawer4X2();
    }

    @Override
    protected void drawBackgroundPicture(Context context, Canvas canvas,
            SkinInfo.DrawPicture pic, boolean locateSuccess, Weather weather) {
        // The background branch runs only for widgetUseBack 0; every other value hides
        // backgroundLayer and draws nothing.
        if (new AWPrefer(context).getWidgetUseBack() == 0) {
            // locateSuccess true shows the packaged drawable on the view itself; false hides the
            // view and tries the skin file on the canvas instead.
            if (locateSuccess) {
                remoteViews.setViewVisibility(R.id.backgroundLayer, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.backgroundLayer, R.drawable.org3_widgetback3);
            } else {
                remoteViews.setViewVisibility(R.id.backgroundLayer, View.GONE);
                try {
                    File file = new File(SkinFolder.getSkinFolder(context), "widget_4X2_bkg");
                    // restorePngCopy is called before the exists check below, so that check
                    // reflects the file after the call.
                    restorePngCopy(file);

                    // A null pic or absent file means no background is drawn, while the view also
                    // stays hidden.
                    if (pic != null && file.exists()) {
                        Bitmap bitmap = Picasso.with(context).load(file).get();
                        drawScaledBitmap(canvas, bitmap, pic, null);
                    }
                } catch (IOException e) {
                    MJLogger.e("CAWFaceDrawer4X2", e);
                }
            }
        } else {
            remoteViews.setViewVisibility(R.id.backgroundLayer, View.GONE);
        }

    }

    @Override
    protected void drawDivLine(Context context, Canvas canvas, SkinInfo.DrawPicture pic) {
        try {
            // No exists or null check for the divider; a failed load is logged and the divider is
            // left out.
            File file = new File(SkinFolder.getSkinFolder(context), "widget_4X2_divideline");
            restorePngCopy(file);
            Bitmap bitmap = Picasso.with(context).load(file).get();
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer4X2", e);
        }
    }

    @Override
    protected void drawLocation(Context context, Canvas canvas, SkinInfo.DrawPicture pic) {
        try {
            // Location icon, loaded and scaled the same way as the divider.
            File file = new File(SkinFolder.getSkinFolder(context), "widget_4X2_location");
            restorePngCopy(file);
            Bitmap bitmap = Picasso.with(context).load(file).get();
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer4X2", e);
        }
    }

    @Override
    protected void drawRefresh(Context context, Canvas canvas, SkinInfo.DrawPicture pic) {
        try {
            // Refresh icon; an IOException only logs and leaves this layer undrawn.
            File file = new File(SkinFolder.getSkinFolder(context), "widget_4X2_refresh");
            restorePngCopy(file);
            Bitmap bitmap = Picasso.with(context).load(file).get();
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer4X2", e);
        }
    }

}

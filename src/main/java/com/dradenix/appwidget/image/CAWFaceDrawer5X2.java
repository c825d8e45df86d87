/*
 * Draws the skin layers of the 5X2 widget face: background, divider line, location and refresh
 * icons. There is one shared instance, and getInstance gives it fresh ImageRemoteViews5X2 each
 * time. Every layer is a file in the skin folder that goes through restorePngCopy, then a blocking
 * Picasso decode, then scaling into the layer's picture slot. An IOException is logged and only
 * that layer is dropped. The background may instead use the packaged drawable on the
 * backgroundLayer view, or be hidden, according to a preference and the locateSuccess flag.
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

public class CAWFaceDrawer5X2 extends CAWFaceDrawer {

    /**
     * Starts with null views; getInstance always sets real ones before returning.
     */
    private CAWFaceDrawer5X2() {
        super(null);
    }

    /**
     * The views are rebuilt and swapped in on every call, so the shared instance draws into the
     * most recent caller's views.
     */
    public static CAWFaceDrawer5X2 getInstance(Context context) {
        SingleHolder.INSTANCE.setRemoteViews(new ImageRemoteViews5X2(context));
        return SingleHolder.INSTANCE;
    }

    /**
     * Class initialization of this holder creates the single instance lazily and thread-safely.
     */
    private static class SingleHolder {
        private static final CAWFaceDrawer5X2 INSTANCE = new CAWFaceDrawer5X2();
    }

    @Override
    protected void drawBackgroundPicture(Context context, Canvas canvas,
            SkinInfo.DrawPicture pic, boolean locateSuccess, Weather weather) {
        // Background handling only for widgetUseBack 0; otherwise the layer view is hidden and
        // nothing is drawn.
        if (new AWPrefer(context).getWidgetUseBack() == 0) {
            // On true, the view shows the packaged drawable and the canvas gets no background; on
            // false, the view is hidden and the skin file is used instead.
            if (locateSuccess) {
                remoteViews.setViewVisibility(R.id.backgroundLayer, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.backgroundLayer, R.drawable.org3_widgetback3);
            } else {
                remoteViews.setViewVisibility(R.id.backgroundLayer, View.GONE);
                try {
                    File file = new File(SkinFolder.getSkinFolder(context), "widget_5X2_bkg");
                    // This call comes before the exists check, so the check applies to the file as
                    // it is afterwards.
                    restorePngCopy(file);

                    // A null pic or missing file leaves no background at all, because the view is
                    // hidden already.
                    if (pic != null && file.exists()) {
                        Bitmap bitmap = Picasso.with(context).load(file).get();
                        drawScaledBitmap(canvas, bitmap, pic, null);
                    }
                } catch (IOException e) {
                    MJLogger.e("CAWFaceDrawer5X2", e);
                }
            }
        } else {
            remoteViews.setViewVisibility(R.id.backgroundLayer, View.GONE);
        }

    }

    @Override
    protected void drawDivLine(Context context, Canvas canvas, SkinInfo.DrawPicture pic) {
        try {
            // The divider has no exists or null check; any IOException from the load is logged and
            // the divider is skipped.
            File file = new File(SkinFolder.getSkinFolder(context), "widget_5X2_divideline");
            restorePngCopy(file);
            Bitmap bitmap = Picasso.with(context).load(file).get();
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer5X2", e);
        }
    }

    @Override
    protected void drawLocation(Context context, Canvas canvas, SkinInfo.DrawPicture pic) {
        try {
            // Location icon, loaded and scaled like the divider.
            File file = new File(SkinFolder.getSkinFolder(context), "widget_5X2_location");
            restorePngCopy(file);
            Bitmap bitmap = Picasso.with(context).load(file).get();
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer5X2", e);
        }
    }

    @Override
    protected void drawRefresh(Context context, Canvas canvas, SkinInfo.DrawPicture pic) {
        try {
            // Refresh icon; on failure it is logged and left out.
            File file = new File(SkinFolder.getSkinFolder(context), "widget_5X2_refresh");
            restorePngCopy(file);
            Bitmap bitmap = Picasso.with(context).load(file).get();
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer5X2", e);
        }
    }

}

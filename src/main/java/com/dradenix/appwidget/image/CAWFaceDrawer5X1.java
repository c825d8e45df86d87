/*
 * Draws the skin layers of the 5X1 widget face: background, divider line, location and refresh
 * icons. One lazily built instance is shared, and getInstance gives it new ImageRemoteViews5X1 on
 * every call. For each layer a file in the skin folder is passed to restorePngCopy, decoded
 * synchronously with Picasso and scaled into its picture slot on the canvas. Load failures are
 * logged and skip only that layer. The background can also be the packaged drawable on the
 * backgroundLayer view, or hidden, depending on a preference and the locateSuccess flag.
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

public class CAWFaceDrawer5X1 extends CAWFaceDrawer {

    /**
     * The parent gets null views; getInstance assigns real ones before returning the instance.
     */
    private CAWFaceDrawer5X1() {
        super(null);
    }

    /**
     * Replaces the shared instance's views on each call, so drawing always targets the latest
     * views created here.
     */
    public static CAWFaceDrawer5X1 getInstance(Context context) {
        SingleHolder.INSTANCE.setRemoteViews(new ImageRemoteViews5X1(context));
        return SingleHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on first use of this class, with thread safety from
     * class initialization.
     */
    private static class SingleHolder {
        private static final CAWFaceDrawer5X1 INSTANCE = new CAWFaceDrawer5X1();
    }

    @Override
    protected void drawBackgroundPicture(Context context, Canvas canvas,
            SkinInfo.DrawPicture pic, boolean locateSuccess, Weather weather) {
        // A widgetUseBack other than 0 only hides the backgroundLayer view.
        if (new AWPrefer(context).getWidgetUseBack() == 0) {
            // true: packaged drawable shown on the view, canvas untouched. false: view hidden,
            // skin file drawn onto the canvas.
            if (locateSuccess) {
                remoteViews.setViewVisibility(R.id.backgroundLayer, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.backgroundLayer, R.drawable.org3_widgetback3);
            } else {
                remoteViews.setViewVisibility(R.id.backgroundLayer, View.GONE);
                try {
                    File file = new File(SkinFolder.getSkinFolder(context), "widget_5X1_bkg");
                    // Called before the exists check, so the check sees the file as restorePngCopy
                    // left it.
                    restorePngCopy(file);

                    // With pic null or no file, the widget ends up with no background, since the
                    // view is already hidden.
                    if (pic != null && file.exists()) {
                        Bitmap bitmap = Picasso.with(context).load(file).get();
                        drawScaledBitmap(canvas, bitmap, pic, null);
                    }
                } catch (IOException e) {
                    MJLogger.e("CAWFaceDrawer5X1", e);
                }
            }
        } else {
            remoteViews.setViewVisibility(R.id.backgroundLayer, View.GONE);
        }

    }

    @Override
    protected void drawDivLine(Context context, Canvas canvas, SkinInfo.DrawPicture pic) {
        try {
            // No exists check here; a missing or unreadable file ends in a logged IOException and
            // no divider.
            File file = new File(SkinFolder.getSkinFolder(context), "widget_5X1_divideline");
            restorePngCopy(file);
            Bitmap bitmap = Picasso.with(context).load(file).get();
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer5X1", e);
        }
    }

    @Override
    protected void drawLocation(Context context, Canvas canvas, SkinInfo.DrawPicture pic) {
        try {
            // Location icon, handled like the divider.
            File file = new File(SkinFolder.getSkinFolder(context), "widget_5X1_location");
            restorePngCopy(file);
            Bitmap bitmap = Picasso.with(context).load(file).get();
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer5X1", e);
        }
    }

    @Override
    protected void drawRefresh(Context context, Canvas canvas, SkinInfo.DrawPicture pic) {
        try {
            // Refresh icon; a load failure is logged and the layer is skipped.
            File file = new File(SkinFolder.getSkinFolder(context), "widget_5X1_refresh");
            restorePngCopy(file);
            Bitmap bitmap = Picasso.with(context).load(file).get();
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer5X1", e);
        }
    }

}

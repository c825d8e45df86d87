/*
 * Supplies the D face's AM/PM text, background choice and three fixed icons (divider, location and
 * refresh) by overriding AWFaceDrawer hooks. The background is set on the remote views as a
 * drawable resource rather than painted on the canvas. The icons are loaded synchronously with
 * Picasso and scaled into the DrawPicture box with drawScaledBitmap.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.core.AWPrefer;
import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class DAWFaceDrawer extends AWFaceDrawer {
    /**
     * Only subclasses construct this, each passing its own size-specific remote views.
     */
    protected DAWFaceDrawer(ImageRemoteViews remoteViews) {
        super(remoteViews);
    }

    /**
     * The DrawPicture height becomes the text size, and mX, mY mark the left end of the text
     * baseline; in 24-hour format nothing is drawn.
     */
    @Override
    protected void drawAmPm(Context context, Canvas canvas, SkinInfo.DrawPicture drawPicture, TimeInfo timeInfo) {
        Paint mTextPaint = new Paint();
        mTextPaint.setTextSize(drawPicture.mHeight);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);
        if (!timeInfo.is24HourFormat) {
            canvas.drawText(timeInfo.isPM ? "PM" : "AM", drawPicture.mX, drawPicture.mY, mTextPaint);
        }
    }

    @Override
    protected void drawBackgroundPicture(Context context, Canvas canvas, SkinInfo.DrawPicture drawPicture, boolean availableSkin, Weather weather) {
        final int resId;
        // A preference value of 1 selects one fixed image; any other value chooses by day or
        // night.
        int style = new AWPrefer(context).getWidgetUseBackOrg();
        if (style == 1) {
            resId = R.drawable.org3_widgetback3;
        } else {

            // Defaults to the day image when weather or its detail is missing.
            boolean flag = true;
            if (weather != null && weather.mDetail != null) {
                flag = weather.mDetail.isDay();
            }
            if (flag) {
                resId = R.drawable.org3_widgetback1;
            } else {
                resId = R.drawable.org3_widgetback2;
            }
        }
        remoteViews.setViewVisibility(R.id.backgroundLayer, View.VISIBLE);
        // RemoteViews records both calls in order, so the view is cleared and then given resId;
        // the canvas and drawPicture are not used for the background.
        remoteViews.setImageViewResource(R.id.backgroundLayer, 0);
        remoteViews.setImageViewResource(R.id.backgroundLayer, resId);
    }

    @Override
    protected void drawDivLine(Context context, Canvas canvas, SkinInfo.DrawPicture drawPicture) {
        // Picasso's get() loads synchronously and refuses to run on the main thread; an
        // IOException is only logged, and the divider is left undrawn.
        try {
            Bitmap bmp = Picasso.with(context)
                    .load(R.drawable.org3_widget_divideline)
                    .get();
            drawScaledBitmap(canvas, bmp, drawPicture, null);
        } catch (IOException e) {
            MJLogger.e("DAWFaceDrawer", e);
        }
    }

    @Override
    protected void drawLocation(Context context, Canvas canvas, SkinInfo.DrawPicture drawPicture) {
        // Same synchronous load as the divider; on an IOException the location icon is simply
        // missing.
        try {
            Bitmap bmp = Picasso.with(context)
                    .load(R.drawable.org3_widget_location)
                    .get();
            drawScaledBitmap(canvas, bmp, drawPicture, null);
        } catch (IOException e) {
            MJLogger.e("DAWFaceDrawer", e);
        }
    }

    @Override
    protected void drawRefresh(Context context, Canvas canvas, SkinInfo.DrawPicture drawPicture) {
        // Same synchronous load as the divider; on an IOException the refresh icon is simply
        // missing.
        try {
            Bitmap bmp = Picasso.with(context)
                    .load(R.drawable.org3_widget_refresh)
                    .get();
            drawScaledBitmap(canvas, bmp, drawPicture, null);
        } catch (IOException e) {
            MJLogger.e("DAWFaceDrawer", e);
        }
    }

}

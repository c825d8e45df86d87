/*
 * Base for the widget face drawers of this package. It draws the AM/PM marker by fetching a bitmap
 * from AWTimeAMPM for the given time and scaling it into the skin's picture slot. If loading
 * throws IOException, the error is logged and the marker is not drawn.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.tool.log.MJLogger;

import java.io.IOException;

public abstract class CAWFaceDrawer extends AWFaceDrawer {

    protected CAWFaceDrawer(ImageRemoteViews views) {
        super(views);
    }

    @Override
    protected void drawAmPm(Context context, Canvas canvas,
            SkinInfo.DrawPicture pic, TimeInfo timeInfo) {
        try {
            Bitmap bitmap = new AWTimeAMPM().getAmPmBitmap(context, timeInfo);
            drawScaledBitmap(canvas, bitmap, pic, null);
        } catch (IOException e) {
            MJLogger.e("CAWFaceDrawer", e);
        }
    }

}

/*
 * Returns the image for one clock digit of a skin slot, either from ten bundled drawables or from
 * the skin-folder file "n<digit>". Unlike AWTimePicDrawable it does no ".png" renaming, so the
 * skin file must already have the extensionless name.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.appwidget.skin.SkinInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

/**
 * 渲染时间数字
 */
public class AWTimePicDrawable4X2 {

    private SkinInfo.DrawPicture.DrawPictureType drawType;

    /**
     * Entry i is the drawable for digit i, so the value from getTimeNum must lie in 0..9.
     */
    private int[] numberResIds = new int[]{R.drawable.org3_nw0,
            R.drawable.org3_nw1,
            R.drawable.org3_nw2,
            R.drawable.org3_nw3,
            R.drawable.org3_nw4,
            R.drawable.org3_nw5,
            R.drawable.org3_nw6,
            R.drawable.org3_nw7,
            R.drawable.org3_nw8,
            R.drawable.org3_nw9};

    public AWTimePicDrawable4X2(SkinInfo.DrawPicture.DrawPictureType drawType) {
        this.drawType = drawType;
    }

    public Bitmap getDigitBitmap(Context context, TimeInfo info, boolean showRes) throws IOException {
        // Positions are 1 for hour units, 2 for minute tens, 3 for minute units and 0 for any
        // other draw type; the initial 3 never survives the switch.
        int index = 3;
        switch (drawType) {
            case HOUR_UNITS:
                index = 1;
                break;
            case MINUTE_TENS:
                index = 2;
                break;
            case MINUTE_UNITS:
                index = 3;
                break;
            default:
                index = 0;
                break;
        }

        Bitmap icon;
        if (showRes) {
            icon = Picasso.with(context).load(numberResIds[info.getTimeNum(index)]).get();
        } else {
            File skinFolder = SkinFolder.getSkinFolder(context);
            File clock = new File(skinFolder, "n" + info.getTimeNum(index));
            icon = Picasso.with(context).load(clock).get();
        }

        return icon;
    }
}

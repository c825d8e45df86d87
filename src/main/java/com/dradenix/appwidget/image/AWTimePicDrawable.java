/*
 * Returns the image for one clock digit of a skin slot, either from ten bundled drawables or from
 * a file named "n<digit>" in the skin folder. The slot's draw type picks which of the four time
 * positions to read from TimeInfo.getTimeNum, and that digit picks the image.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.tool.FileTool;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

/**
 * 渲染时间数字
 */
public class AWTimePicDrawable {

    private SkinInfo.DrawPicture.DrawPictureType drawType;
    /**
     * Indexed directly by the digit, so entry i must be the drawable for digit i and the digit
     * must lie in 0..9.
     */
    private int[] numberResIds = new int[]{R.drawable.org4_widget_nw0,
            R.drawable.org4_widget_nw1,
            R.drawable.org4_widget_nw2,
            R.drawable.org4_widget_nw3,
            R.drawable.org4_widget_nw4,
            R.drawable.org4_widget_nw5,
            R.drawable.org4_widget_nw6,
            R.drawable.org4_widget_nw7,
            R.drawable.org4_widget_nw8,
            R.drawable.org4_widget_nw9};

    public AWTimePicDrawable(SkinInfo.DrawPicture.DrawPictureType drawType) {
        this.drawType = drawType;
    }

    private void ensureIconFile(File icon) {
        if (!icon.exists()) {
            File pngIcon = new File(icon.getAbsolutePath() + ".png");
            if (pngIcon.exists()) {
                String path = pngIcon.getAbsolutePath();
                if (FileTool.copyFile(path, icon.getAbsolutePath())) {
                    FileTool.deleteFile(path);
                }
            }
        }
    }

    public Bitmap getDigitBitmap(Context context, TimeInfo info, boolean showRes) throws IOException {
        // The starting 3 is always overwritten: hour units read position 1, minute tens 2, minute
        // units 3, and every other draw type 0.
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
        // With showRes the bundled image is used; otherwise the skin file "n<digit>" is loaded,
        // for example "n7" for 7, after ensureIconFile moves "n7.png" into place.
        if (showRes) {
            icon = Picasso.with(context).load(numberResIds[info.getTimeNum(index)]).get();
        } else {
            File skinFolder = SkinFolder.getSkinFolder(context);
            File clock = new File(skinFolder, "n" + info.getTimeNum(index));
            ensureIconFile(clock);
            icon = Picasso.with(context).load(clock).get();
        }

        return icon;
    }
}

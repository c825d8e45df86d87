/*
 * Wraps a preview bitmap and marks it valid only when it is non-null, not recycled and taller than
 * zero pixels; otherwise bitmap stays null.
 */
package com.dradenix.appwidget.activity;

import android.graphics.Bitmap;

public  class WidgetConfigImageInfo
{
    public Bitmap bitmap;
    public boolean valid = false;

    public WidgetConfigImageInfo(Bitmap bitmap)
    {
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getHeight() > 0)
        {
            valid = true;
            this.bitmap = bitmap;
        } else
        {
            valid = false;
        }
    }
}

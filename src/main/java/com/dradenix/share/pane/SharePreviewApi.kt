/*
 * Renders a view into a bitmap through the Android drawing cache, with the background turned
 * transparent for the capture.
 */
package com.dradenix.share.pane

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View

class SharePreviewApi(val view: View?) : ISharePreviewAPI {


    /**
     * The cache is rebuilt after the background change so the capture shows the transparent
     * version. The background is then set to white, not to its earlier colour, and the returned
     * bitmap belongs to the view's cache.
     */
    override fun getBitmap(): Bitmap? {
        if (view != null) {
            view.setBackgroundColor(Color.TRANSPARENT);
            view.destroyDrawingCache();
            view.buildDrawingCache();
            val bitmap = view.drawingCache;
            view.setBackgroundColor(Color.WHITE);
            return bitmap;
        }
        return null;
    }
}

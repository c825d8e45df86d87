/*
 * API that supplies the bitmap used as the share image; it may be null.
 */
package com.dradenix.share.pane

import android.graphics.Bitmap
import com.dradenix.api.IAPI

interface ISharePreviewAPI : IAPI {
    /**
     * 分享图bitmap
     */
    fun getBitmap(): Bitmap?
}

/*
 * Supplies share screens with the share bitmap pieces and an image path.
 */
package com.dradenix.mjweather.share

import com.dradenix.api.IAPI
import com.dradenix.share.ShareImageManager

interface IMainShareAPI : IAPI {
    val bitmapList: ArrayList<ShareImageManager.BitmapCompose>?
    val imgPath: String
}

/*
 * RecyclerView that pads its left and right sides when it is wider than the portrait width, which
 * centres the content in landscape. The side padding is half the difference between the screen's
 * long and short sides. It is reduced once when the content area is narrower than the full long
 * side.
 */
package com.dradenix.base.orientation

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.log.MJLogger

/**
 * 横屏时两侧留出间隔的recyclerview
 *
 */
open class OrientationRecyclerView: RecyclerView {


    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle)
    /**
     * 竖屏时使用传入的padding，横屏时左右使用默认的两侧间隔
     */
    open fun applyPadding(left: Int, top: Int, right: Int, bottom: Int) {
        if (Resources.getSystem().configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setPadding(left, top, right, bottom)
        } else {
            // Outside portrait, the caller's left and right are replaced by padding, while top and
            // bottom are kept.
            this.setPadding(padding, top, padding, bottom)
        }
    }


    /**
     * 横屏时默认两侧空出来间隔
     */
    var padding = (DeviceTool.getScreenLongSide() - DeviceTool.getScreenShortSide()) / 2

    /**
     * Stays equal to padding until onSizeChanged first computes it, so equality marks the value as
     * not yet computed. For example, with long side 2340, short side 1080 and content width 2200,
     * padding is 630 and smallPadding becomes 630 - 70 = 560.
     */
    var smallPadding = padding

    override protected fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override protected fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w != oldw) {
            if (w > DeviceTool.getPortraitWidth()) {
                val screenContentWidth = DeviceTool.getScreenWidth()
                val screenfullWidth = DeviceTool.getScreenLongSide()
                MJLogger.d("syforientation","screenContentWidth"+screenContentWidth+"screenfullWidth"+screenfullWidth)
                if (screenContentWidth < screenfullWidth) {
                    if (smallPadding == padding) {
                        smallPadding = (padding) - ((screenfullWidth - screenContentWidth) / 2)
                    }
                    this.setPadding(smallPadding, 0, smallPadding, 0)
                } else {
                    this.setPadding(padding, 0, padding, 0)
                }
            } else {
                // A width at or below the portrait width counts as portrait and clears all
                // padding.
                this.setPadding(0, 0, 0, 0)
            }
        }
        super.onSizeChanged(w, h, oldw, oldh)
    }

}

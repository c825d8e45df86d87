/*
 * Adds equal left and right padding to a ListView when its width exceeds the portrait width, and
 * clears it otherwise. The padding is half the difference between the screen's long and short
 * sides.
 */
package com.dradenix.tool.orientation

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView
import com.dradenix.tool.DeviceTool

open class OrientationListView : ListView {

    /**
     * Computed once per instance; for example, a 2340x1080 screen gives 630.
     */
    val padding = (DeviceTool.getScreenLongSide() - DeviceTool.getScreenShortSide()) / 2

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Reacts only to width changes, so height-only resizes keep the current padding.
        if (w != oldw) {
            if (w > DeviceTool.getPortraitWidth()) {
                setPadding(padding, 0, padding, 0)
            } else {
                setPadding(0, 0, 0, 0)
            }
            requestLayout()
        }
    }
}

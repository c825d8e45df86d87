/*
 * Pads a GridView on left and right in landscape so content keeps a centred, roughly portrait
 * width. Padding is half the long-side minus short-side difference, reduced when the window is
 * narrower than the long side.
 */
package com.dradenix.tool.orientation

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView
import com.dradenix.tool.DeviceTool

open class OrientationGridView : GridView {

    /**
     * For example, a 2340x1080 screen gives (2340 - 1080) / 2 = 630.
     */
    var padding = (DeviceTool.getScreenLongSide() - DeviceTool.getScreenShortSide()) / 2

    var smallPadding = padding

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * 横屏时左右添加手机长边短边差值一半的padding（屏幕宽度小于长边时再减去其差值的一半），竖屏时清除padding
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only a width change can flip orientation; height-only changes leave the padding alone.
        if (w != oldw) {
            if (w > DeviceTool.getPortraitWidth()) {
                val screenWidth = DeviceTool.getScreenWidth()
                val landScapeWidth = DeviceTool.getScreenLongSide()
                if (screenWidth < landScapeWidth) {
                    if (smallPadding == padding) {
                        // The reduction happens only while smallPadding still equals padding, so
                        // repeated size changes never subtract twice. For example, padding 630
                        // with a 2200 screen width gives 630 - (2340 - 2200) / 2 = 560.
                        smallPadding -=(landScapeWidth - screenWidth) / 2
                    }
                    setPadding(smallPadding, 0, smallPadding, 0)
                } else {
                    setPadding(padding, 0, padding, 0)
                }
            } else {
                //竖屏
                setPadding(0, 0, 0, 0)
            }
            requestLayout()
        }

    }
}

/*
 * Forces the view to a fixed exact height chosen by screen orientation and passes the parent's
 * width spec through unchanged.
 */
package com.dradenix.mjweather.orientation

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.AttributeSet
import android.widget.ImageView
import com.dradenix.tool.DeviceTool

class OrientationImageView constructor(context: Context, attr: AttributeSet?) : ImageView(context, attr) {
    /**
     * 根据屏幕的方向，自适应高度
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSpec: Int
        // Reads the system-wide configuration rather than the configuration from this view's
        // context.
        val mConfiguration = Resources.getSystem().configuration //获取系统的Configuration对象

        //获取当前屏幕方向
        heightSpec = if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 75dp in portrait. Every other orientation value falls through to 150dp.
            MeasureSpec.makeMeasureSpec(DeviceTool.dpToPx(75f), MeasureSpec.EXACTLY)
        } else {
            MeasureSpec.makeMeasureSpec(DeviceTool.dpToPx(150f), MeasureSpec.EXACTLY)
        }
        // The parent's height spec is discarded.
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}

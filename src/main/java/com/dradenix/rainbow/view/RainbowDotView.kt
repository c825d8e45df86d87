/*
 * Draws a filled anti-aliased circle centred in the view, whose diameter is the smaller of the
 * measured width and height; setColor changes the fill and schedules a redraw.
 */
package com.dradenix.rainbow.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import kotlin.math.min

class RainbowDotView : View {
    private var paint: Paint? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAtte: Int) : super(context, attrs, defStyleAtte) {
        initPaint()
    }

    private fun initPaint() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint?.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        paint?.let {
            val measuredWidth = measuredWidth
            val measuredHeight = measuredHeight
            // For example, a 100x60 view gives radius 30, centred at (50, 30).
            val max = min(measuredWidth, measuredHeight)
            val radius = max / 2f
            canvas?.drawCircle(measuredWidth / 2f, measuredHeight / 2f, radius, it)
        }
    }

    fun setColor(@ColorInt color: Int) {
        paint?.color = color
        // postInvalidate also works when setColor is called off the UI thread.
        postInvalidate()
    }
}

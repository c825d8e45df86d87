/*
 * Draws thin dividers under the visible rows of a vertical RecyclerView. The first child gets a
 * full-width line, the middle children get lines inset 15dp on each side, and the last child gets
 * none. Both getItemOffsets and onDraw do nothing unless more than one child is attached.
 */
package com.dradenix.rainbow.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.rainbow.R
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.DeviceTool

class RainbowForecastDecorator : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(AppDelegate.getAppContext(), R.color.black_10p)
    }
    private val dividerHeight = DeviceTool.dpToPx(1f)
    private val dividerInset = DeviceTool.dpToPx(15f)

    init {
        // The stroke is half the 1dp divider height, matching the half-height gap that
        // getItemOffsets reserves. At 3px per dp the gap is 3/2 = 1px in integer division and the
        // stroke is 1.5f.
        paint.strokeWidth = dividerHeight / 2.toFloat()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // This counts attached child views, not adapter items.
        val adapterSize = parent.childCount
        if (adapterSize <= 1) return
        outRect.set(0, 0, 0, dividerHeight / 2)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val childCount = parent.childCount
        if (childCount <= 1) return

        var left = 0
        var right = 0
        var bottom = 0

        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            left = view.left
            right = view.right
            bottom = view.bottom

            if (i == 0) {
                c.drawLine(left.toFloat(), bottom.toFloat(), right.toFloat(), bottom.toFloat(), paint)
            } else if (i in 1..childCount - 2) {
                c.drawLine((left + dividerInset).toFloat(), bottom.toFloat(), (right - dividerInset).toFloat(),bottom.toFloat() , paint)
            }
        }
    }
}

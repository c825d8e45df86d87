/*
 * Draws full-width dividers for a vertical RecyclerView: a line above and below the first visible
 * child and a line below every later child. A lone child gets only its top line. getItemOffsets
 * reserves half the 1dp divider height where these lines fall. It keys on adapter position 0,
 * while onDraw keys on visible index 0.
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

class RainbowForecastMoreDecorator : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(AppDelegate.getAppContext(), R.color.black_10p)
    }
    private val dividerHeight = DeviceTool.dpToPx(1f)

    init {
        paint.strokeWidth = dividerHeight / 2.toFloat()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val adapterSize = parent.getChildAdapterPosition(view)
        // Views without an adapter position, such as ones being removed, get no offsets.
        if (adapterSize == RecyclerView.NO_POSITION) return
        val childCount = parent.childCount
        // At 3px per dp, position 0 gets 1px on top, plus 1px on the bottom when more children are
        // attached; every other position gets 1px on the bottom.
        if (adapterSize == 0) {
            if (childCount <= 1) {
                outRect.set(0, dividerHeight / 2, 0, 0)
            }
            else {
                outRect.set(0, dividerHeight / 2, 0, dividerHeight / 2)
            }
        } else {
            outRect.set(0, 0, 0, dividerHeight / 2)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            val left = view.left
            val top = view.top
            val right = view.right
            val bottom = view.bottom

            if (i == 0) {
                // A single child gets only its top line, and the loop ends.
                if (childCount <= 1) {
                    c.drawLine(left.toFloat(), top.toFloat(), right.toFloat(), top.toFloat(), paint)
                    continue
                }
                c.drawLine(left.toFloat(), top.toFloat(), right.toFloat(), top.toFloat(), paint)
                c.drawLine(left.toFloat(), bottom.toFloat(), right.toFloat(), bottom.toFloat(), paint)
            } else if (i in 1..(childCount - 1)) {
                c.drawLine(left.toFloat(), bottom.toFloat(), right.toFloat(), bottom.toFloat() , paint)
            }
        }
    }
}

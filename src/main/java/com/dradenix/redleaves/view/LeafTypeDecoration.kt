package com.dradenix.redleaves.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Space between the sections of the red-leaves page: the given height below every section but
 * the last, and above the first one too when withTop is set.
 */
class LeafTypeDecoration(private val space: Int, private val withTop: Boolean) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val top = if (withTop && position == 0) space else 0
        val bottom = if (position >= 0 && position < state.itemCount - 1) space else 0
        outRect.set(0, top, 0, bottom)
    }
}

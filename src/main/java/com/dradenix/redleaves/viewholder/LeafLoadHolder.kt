/*
 * Wraps a footer configured once at creation: no load-more icon, grey size-14 text, no_more as
 * completion text, and status 3 with the pull-up text.
 */
package com.dradenix.redleaves.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dradenix.FooterView
import com.dradenix.redleaves.R

class LeafLoadHolder(item: View) : RecyclerView.ViewHolder(item) {
    val root: View = item
    val footerView: FooterView = item.findViewById<FooterView>(R.id.mFooterView)!!

    init {
        footerView.setLoadMoreIconEnabled(false)
        footerView.setTextColor(R.color.c_999999)
        footerView.setTextSize(14)
        footerView.setCompeteResId(R.string.no_more)
        footerView.updateStatusWithText(3, R.string.pull_up_loading_more)
    }
}

/*
 * Wraps the footer row: it finds its FooterView once and gives it the text styling and initial
 * pull-up state that the adapter expects.
 */
package com.dradenix.rainbow.waterfall

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dradenix.FooterView
import com.dradenix.rainbow.R

class RainbowWaterfallFooterHolder(item: View) : RecyclerView.ViewHolder(item) {
    val view: View = item
    val footerView: FooterView
    init {
        footerView = item.findViewById<FooterView>(R.id.v_footer)!!
        footerView.setLoadMoreIconEnabled(false)
        footerView.setTextColor(R.color.c_999999)
        footerView.setTextSize(14)
        // 3 matches the adapter's LOAD_NORMAL state.
        footerView.updateStatusWithText(3, R.string.pull_up_loading_more)
    }
}

/*
 * Switches a list footer between a more entry with a divider and a loading footer, according to a
 * load state code.
 */
package com.dradenix.redleaves.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dradenix.FooterView
import com.dradenix.redleaves.R

class MoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindLoadState(loadState: Int) {
        // State 1121 shows only the more entry and the divider; any other state hides both and
        // shows the footer instead.
        if (loadState == 1121) {
            itemView.findViewById<TextView>(R.id.mMoreView)!!.visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.mDividerView)!!.visibility = View.VISIBLE
            itemView.findViewById<FooterView>(R.id.mFooterView)!!.visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.mMoreView)!!.visibility = View.GONE
            itemView.findViewById<View>(R.id.mDividerView)!!.visibility = View.GONE
            itemView.findViewById<FooterView>(R.id.mFooterView)!!.visibility = View.VISIBLE
            // States 4 and 3 get fixed texts, no_more and pull_up_loading_more; every other state
            // is passed to updateStatus unchanged.
            when (loadState) {
                4 -> itemView.findViewById<FooterView>(R.id.mFooterView)!!
                    .updateStatusWithText(
                        4,
                        R.string.no_more
                    )
                3 -> itemView.findViewById<FooterView>(R.id.mFooterView)!!
                    .updateStatusWithText(
                        3,
                        R.string.pull_up_loading_more
                    )
                else -> itemView.findViewById<FooterView>(R.id.mFooterView)!!.updateStatus(loadState)
            }
        }
    }
}

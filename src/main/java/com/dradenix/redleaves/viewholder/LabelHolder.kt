/*
 * Shows a section header whose text is picked by spot.type; the whole item view is cast straight
 * to a TextView, so it must be one.
 */
package com.dradenix.redleaves.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dradenix.http.redleaves.entity.Spot

class LabelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindLabel(spot: Spot) {
        (itemView as TextView).text = when (spot.type) {
            1 -> "为你优选附近300km景区"
            7 -> "300km以内无景区显示"
            else -> "300km以外景区"
        }
    }
}

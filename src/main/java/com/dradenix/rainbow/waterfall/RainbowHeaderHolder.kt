/*
 * Holds the inflated forecast header row for the waterfall adapter.
 */
package com.dradenix.rainbow.waterfall

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class RainbowHeaderHolder(item: View) : RecyclerView.ViewHolder(item) {
    val view: View = item
}

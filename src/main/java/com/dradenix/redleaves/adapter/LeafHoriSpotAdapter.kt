/*
 * Feeds a horizontal spot list, showing at most seven spots. updateSpots replaces the data, the
 * selected position and the highlight flag together, then redraws every row. Each bind passes
 * these values, along with the visible count, to LeafHoriSpotHolder.
 */
package com.dradenix.redleaves.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.http.redleaves.entity.Spot
import com.dradenix.redleaves.R
import com.dradenix.redleaves.viewholder.LeafHoriSpotHolder

class LeafHoriSpotAdapter(context: Context): RecyclerView.Adapter<LeafHoriSpotHolder>() {
    private var spots: List<Spot>? = null
    private var selectedPosition = 0
    private var highlighted = false
    private val inflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return if (spots.isNullOrEmpty()) {
            0
        } else {
            // The count is capped at seven: with ten spots, only the first seven are shown.
            spots!!.size.coerceAtMost(7)
        }
    }

    override fun onBindViewHolder(holder: LeafHoriSpotHolder, position: Int) {
        // itemCount is the capped count, for example 7 with ten spots.
        holder.bindSpot(spots!![position], position, itemCount, selectedPosition, highlighted)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeafHoriSpotHolder {
        val view = inflater.inflate(R.layout.item_hori_spot,parent,false)
        return LeafHoriSpotHolder(view)
    }

    fun updateSpots(selectedPosition:Int,highlighted:Boolean,data:List<Spot>) {
        this.selectedPosition = selectedPosition
        this.highlighted = highlighted
        this.spots = data
        // A full refresh, since the selection and highlight can change every row.
        notifyDataSetChanged()
    }
}

package com.dradenix.redleaves.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.http.redleaves.entity.Spot
import com.dradenix.redleaves.LeafNearbyActivity
import com.dradenix.redleaves.R
import com.dradenix.redleaves.event.SubscribeEvent
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager

/**
 * The nearby section of the red-leaves page: a row of the spots around the city and a link to
 * the full nearby list.
 */
class LeafNearbyHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var nearbySpots: List<Spot>? = null
    private var cityId = 0
    private var isLocation = false
    private val adapter = LeafHoriSpotAdapter(view.context)

    init {
        val spotView: RecyclerView = itemView.findViewById<RecyclerView>(R.id.mNearbyView)!!
        spotView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        spotView.adapter = adapter
        itemView.findViewById<TextView>(R.id.mMoreView)!!.setOnClickListener {
            EventManager.getInstance().onEvent(EVENT_TAG.LEAF_NEARBY_ATTRACTIONS_CLICK)
            LeafNearbyActivity.start(view.context, cityId, isLocation)
        }
    }

    fun bindData(cityId: Int, isLocation: Boolean, spots: List<Spot>?) {
        this.cityId = cityId
        this.isLocation = isLocation
        nearbySpots = spots
        adapter.updateSpots(0, false, spots ?: emptyList())
    }

    fun onSubscribeEvent(event: SubscribeEvent?) {
        val changed = event?.spot ?: return
        nearbySpots?.filter { it.attraction_id == changed.attraction_id }?.forEach {
            it.sub_state = if (event.subscribed) 0 else 1
        }
        adapter.notifyDataSetChanged()
    }
}

/*
 * Shows the national spots list with a "more" link. bindData stores the city and location and
 * feeds the spots to a LeafSpotAdapter. onSubscribeEvent updates the matching spot's subscription
 * state in place and redraws the list. The "more" click reads cityId and isLocation when tapped,
 * so it uses the values from the latest bindData.
 */
package com.dradenix.redleaves.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.http.redleaves.entity.Spot
import com.dradenix.redleaves.LeafCountryActivity
import com.dradenix.redleaves.R
import com.dradenix.redleaves.event.SubscribeEvent
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager

class LeafCountryHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var countrySpots: List<Spot>? = null
    private var cityId = 0
    private var isLocation = false

    /**
     * The spot adapter is created on first use, which happens in init when it is attached to the
     * list.
     */
    private val adapterLazy = lazy { LeafSpotAdapter(itemView.context, 1) }
    private val adapter by adapterLazy

    init {
        val countrySpotView: RecyclerView = itemView.findViewById<RecyclerView>(R.id.mSpotView)!!
        countrySpotView.adapter = adapter
        val moreView: TextView = itemView.findViewById<TextView>(R.id.mMoreView)!!
        moreView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventManager.getInstance().onEvent(EVENT_TAG.LEAF_NATIONAL_ATTRACTIONS_CLICK)
                LeafCountryActivity.start(view.context, cityId, isLocation)
            }
        })
    }

    /**
     * Only the first spot whose attraction_id matches the event is changed: sub_state becomes 0
     * when subscribed and 1 otherwise. The whole list is then refreshed and the method returns.
     */
    fun onSubscribeEvent(event: SubscribeEvent?) {
        if (event != null && event.spot != null) {
            if (!countrySpots!!.isEmpty()) {
                countrySpots
                        ?.filter {
                            (it.attraction_id == event.spot!!.attraction_id)
                        }
                        ?.forEach {
                            it.sub_state = if (event.subscribed) 0 else 1
                            adapter.notifyDataSetChanged()
                            return
                        }
            }
        }
    }

    fun bindData(cityId: Int, isLocation: Boolean, countryData: List<Spot>) {
        this.cityId = cityId
        this.isLocation = isLocation
        // Display options are set before the spots so that the rows built from setSpots use the
        // new city and location.
        adapter.setDisplayOptions(cityId, isLocation)
        countrySpots = countryData
        adapter.setSpots(countryData)
    }
}

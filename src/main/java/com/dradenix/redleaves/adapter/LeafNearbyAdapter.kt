/*
 * Lists the spots and one trailing footer, so with 5 spots itemCount is 6 and position 5 is the
 * footer. setInnerSpots starts a fresh list, setOuterData appends each further page and
 * setNoOuterData ends paging. Only the scroll listener, once the caller attaches it, asks for a
 * page, and the loading flag allows one request at a time until one of those two calls clears it.
 */
package com.dradenix.redleaves.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.http.redleaves.entity.Spot
import com.dradenix.redleaves.LeafNearbyActivity
import com.dradenix.redleaves.R
import com.dradenix.redleaves.data.NearbyData
import com.dradenix.redleaves.event.SubscribeEvent
import com.dradenix.redleaves.viewholder.LabelHolder
import com.dradenix.redleaves.viewholder.LeafLoadHolder
import com.dradenix.redleaves.viewholder.LeafSpotHolder

/**
 * The nearby list: the spots within 300 km, then page by page those further away, each part
 * headed by its label row (a spot whose type is 1, 4 or 7), and a footer that shows the paging
 * state. Reaching the footer asks the activity for the next page.
 */
class LeafNearbyAdapter(private val activity: LeafNearbyActivity, private val cityId: Int, private val isLocation: Boolean) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(activity)
    private val spots = ArrayList<Spot>()
    private var loadState = STATE_LOADING_MORE
    private var hasMore = true
    private var loading = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only a LinearLayoutManager can report the last visible row; with any other manager,
            // no page is ever requested.
            val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            // A request goes out only when scrolling stops with the footer in view, more pages are
            // expected and none is pending.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMore && !loading
                    && manager.findLastVisibleItemPosition() == itemCount - 1) {
                loading = true
                activity.requestOuter()
            }
        }
    }

    fun getScrollListener(): RecyclerView.OnScrollListener = scrollListener

    override fun getItemCount(): Int = spots.size + 1

    override fun getItemViewType(position: Int): Int = when {
        // The footer check comes first because spots has no entry at that index.
        position == spots.size -> TYPE_FOOTER
        spots[position].type == 1 || spots[position].type == 4 || spots[position].type == 7 -> TYPE_LABEL
        else -> TYPE_SPOT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_FOOTER -> LeafLoadHolder(inflater.inflate(R.layout.item_country_footer, parent, false))
        TYPE_LABEL -> LabelHolder(inflater.inflate(R.layout.item_country_label, parent, false) as TextView)
        else -> LeafSpotHolder(inflater.inflate(R.layout.item_spot, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LeafLoadHolder -> holder.footerView.updateStatus(loadState)
            is LabelHolder -> holder.bindLabel(spots[position])
            is LeafSpotHolder -> holder.bind(spots[position], 0, position, spots.size, 2, true, true)
        }
    }

    /**
     * The spots within reach, headed by their label; they replace whatever was shown.
     */
    fun setInnerSpots(list: List<Spot>) {
        spots.clear()
        spots.addAll(list)
        // A fresh inner list reopens paging, so the footer shows the loading-more state again.
        hasMore = true
        loadState = STATE_LOADING_MORE
        notifyDataSetChanged()
    }

    fun setOuterData(data: NearbyData) {
        loading = false
        // A page with no spots still updates hasMore and the footer.
        data.spots?.let { spots.addAll(it) }
        hasMore = data.hasMore
        loadState = if (hasMore) STATE_LOADING_MORE else STATE_NO_MORE
        notifyDataSetChanged()
    }

    fun setNoOuterData() {
        loading = false
        hasMore = false
        loadState = STATE_NO_MORE
        // Only the footer row changes, so only it is redrawn.
        notifyItemChanged(spots.size)
    }

    fun onSubscribeChanged(event: SubscribeEvent) {
        // An event without a spot changes nothing; every entry with the same attraction_id is
        // updated and redrawn, not just the first.
        val changed = event.spot ?: return
        spots.forEachIndexed { i, spot ->
            if (spot.attraction_id == changed.attraction_id) {
                spot.sub_state = if (event.subscribed) 0 else 1
                notifyItemChanged(i)
            }
        }
    }

    companion object {
        /**
         * These values are only compared within this adapter, except the two states, which are
         * passed to the footer view's updateStatus.
         */
        private const val TYPE_SPOT = 2
        private const val TYPE_LABEL = 3
        private const val TYPE_FOOTER = 7
        private const val STATE_LOADING_MORE = 3
        private const val STATE_NO_MORE = 4
    }
}

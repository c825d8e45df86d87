/*
 * Drives a RecyclerView with a fixed, ordered set of section rows: state, map, nearby, banner,
 * country, activity and feedback. updateData stores the LeafData, city and area name, and drops
 * the rows whose data is empty. onCreateViewHolder and onBindViewHolder then build and fill one
 * holder per remaining type. References kept to some holders let the host forward pause, refresh,
 * map and subscription events to them. Attach and detach are passed on to the map holder.
 */
package com.dradenix.redleaves.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.common.area.AreaInfo
import com.dradenix.redleaves.R
import com.dradenix.redleaves.control.RedLeavesFeedbackViewControl
import com.dradenix.redleaves.data.LeafData
import com.dradenix.redleaves.event.SubscribeEvent
import com.dradenix.redleaves.viewholder.FeedbackViewHolder

class CnLeafAdapter(private val mParentFragment: Fragment, private val mCityChangeListener:
LeafStateHolder.OnCityChangeListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * City and location flag from the last non-null AreaInfo; they are passed to the state, map,
     * nearby and country holders.
     */
    private var cityId = 0
    private var isLocation = false
    /**
     * Adapter position of the map row, recorded when it is bound; refreshMap uses it to skip that
     * row.
     */
    private var mapPosition = 0
    /**
     * Holder references used to forward events. They stay null until the matching row is created
     * (nearby, country) or bound (state, map), so forwarding before that does nothing.
     */
    private var stateHolder: LeafStateHolder? = null
    private var countryHolder: LeafCountryHolder? = null
    private var nearbyHolder: LeafNearbyHolder? = null
    private var mapHolder: LeafMapHolder? = null
    private var areaName: String? = null
    private val inflaterLazy = lazy { LayoutInflater.from(mParentFragment.context) }
    private val inflater by inflaterLazy
    /**
     * mutableSetOf keeps insertion order, so position N is the Nth type still in the set. Removing
     * a type shifts every later row up by one. With all seven present, the map is at position 1.
     */
    private val viewTypesLazy = lazy { mutableSetOf(VIEW_STATE, VIEW_MAP, VIEW_NEARBY, VIEW_BANNER, VIEW_COUNTRY, VIEW_ACTIVITY, VIEW_FEEDBACK) }
    private val viewTypes by viewTypesLazy
    /**
     * Must be set by updateData before any row is created or bound; reading a lateinit property
     * earlier throws.
     */
    private lateinit var mData: LeafData

    override fun getItemCount(): Int = viewTypes.size

    override fun getItemViewType(position: Int): Int = viewTypes.elementAt(position)

    fun pauseState() {
        stateHolder?.updatePeriodVisibility()
    }

    fun refreshState() {
        stateHolder?.refresh()
        stateHolder?.unregister()
    }

    /**
     * Refreshes every item except the map, then updates the map in place.
     */
    fun refreshMap() {
        // With the map at position 1 of 7 rows, this notifies row 0, then rows 2 to 6 (count 7 - 1
        // - 1 = 5). The map is updated through updateMap instead of being rebound.
        notifyItemRangeChanged(0, mapPosition)
        notifyItemRangeChanged(mapPosition + 1, itemCount - mapPosition - 1)
        mapHolder?.updateMap(cityId, isLocation)
    }

    fun onSubscribeChanged(event: SubscribeEvent?) {
        countryHolder?.onSubscribeEvent(event)
        nearbyHolder?.onSubscribeEvent(event)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LeafStateHolder -> {
                holder.bindData(mData.result, mData.cityGroups, cityId, isLocation, areaName)
                // The state holder is captured at bind time so that pauseState and refreshState
                // reach the holder currently on screen.
                stateHolder = holder
            }
            is LeafMapHolder -> {
                // Records where the map row ended up after any rows were removed by updateData.
                mapPosition = holder.adapterPosition
                holder.updateMap(cityId, isLocation)
                mapHolder = holder
            }
            is LeafNearbyHolder -> {
                holder.bindData(cityId, isLocation, mData.result?.attractions)
            }
            is LeafCountryHolder -> {
                // The country row only remains when updateData found non-empty ranks, so result is
                // non-null whenever this branch runs after updateData.
                holder.bindData(cityId, isLocation, mData.result!!.ranks)
            }
            is LeafActivityHolder -> {
                holder.bindData(mData.pictures, mData.title, mData.timestamp)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                VIEW_STATE -> {
                    val stateView = inflater.inflate(R.layout.layout_leaf_state, parent, false)
                    LeafStateHolder(stateView, mParentFragment, mCityChangeListener)
                }
                VIEW_MAP -> {
                    val mapView = inflater.inflate(R.layout.layout_red_leaves_map, parent, false) as ViewGroup
                    // The map holder receives the city and location known at creation time; later
                    // changes arrive through updateMap.
                    LeafMapHolder(mapView, mParentFragment, cityId, isLocation)
                }
                VIEW_NEARBY -> {
                    val nearbyView = inflater.inflate(R.layout.layout_leaf_nearby, parent, false)
                    nearbyHolder = LeafNearbyHolder(nearbyView)
                    nearbyHolder!!
                }
                VIEW_BANNER -> {
                    val bannerView = inflater.inflate(R.layout.layout_leaf_banner, parent, false)
                    // The banner data is read once here, so a banner set by a later updateData
                    // does not reach an already created holder.
                    LeafBannerHolder(bannerView, mData.banner)
                }
                VIEW_COUNTRY -> {
                    val countryView = inflater.inflate(R.layout.layout_leaf_country, parent, false)
                    countryHolder = LeafCountryHolder(countryView)
                    countryHolder!!
                }
                VIEW_ACTIVITY -> {
                    val liveView = inflater.inflate(R.layout.layout_leaf_activity, parent, false)
                    LeafActivityHolder(liveView)
                }
                else -> {
                    val feedbackViewControl = RedLeavesFeedbackViewControl(parent.context)
                    feedbackViewControl.setPosition(RedLeavesFeedbackViewControl.POSITION.RED_LEAVES_HOME)
                    feedbackViewControl.createView()
                    feedbackViewControl.fillData(feedbackViewControl.data)
                    val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    feedbackViewControl.view.layoutParams = layoutParams
                    FeedbackViewHolder(feedbackViewControl)
                }
            }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is LeafMapHolder) {
            // Forwarded before super so the map holder reacts to visibility as soon as it is
            // attached.
            holder.onAttach()
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is LeafMapHolder) {
            holder.onDetach()
        }
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * 更新数据
     */
    fun updateData(data: LeafData,info: AreaInfo?,areaName : String?) {
        // If info is null, cityId and isLocation keep their previous values.
        this.mData = data
        if (info!=null) {
            cityId = info.cityId
            isLocation = info.isLocation
        }
        this.areaName = areaName
        // 当红叶顶部banner不存在的时候，不需要显示该条目
        if (data.banner?.entranceList == null || data.banner!!.entranceList.isEmpty()) {
            // Types are only ever removed here; nothing in this class adds them back, so a later
            // updateData with a banner will not bring the row back.
            viewTypes.remove(VIEW_BANNER)
        }
        // 当全国著名景点不存在的时候，不需要显示该条目
        if (data.result?.ranks == null || data.result!!.ranks.isEmpty()) {
            viewTypes.remove(VIEW_COUNTRY)
        }
        // 活动推荐
        if (data.pictures == null || data.pictures!!.isEmpty()) {
            viewTypes.remove(VIEW_ACTIVITY)
        }
    }

    companion object {
        private const val VIEW_STATE = 10
        private const val VIEW_MAP = 14
        private const val VIEW_NEARBY = 15
        private const val VIEW_BANNER = 16
        private const val VIEW_COUNTRY = 17
        private const val VIEW_ACTIVITY = 18
        private const val VIEW_FEEDBACK = 19
    }
}

/*
 * A RecyclerView adapter that shows Spot rows in a layout picked by listType. In the main list,
 * position 0 binds the first spot into a header layout. In the country list, a label row goes
 * after the first three spots and a load-state footer comes last. Spots arrive through setSpots or
 * appendCountrySpots. showTemporarySpots swaps in another list and sets expanded, saving the
 * current list and load state so restoreSpots can put them back. While expanded, the label row and
 * the footer content are hidden.
 */
package com.dradenix.redleaves.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.http.redleaves.entity.Spot
import com.dradenix.redleaves.R
import com.dradenix.redleaves.data.CountryData
import com.dradenix.redleaves.event.SubscribeEvent
import com.dradenix.redleaves.viewholder.LabelHolder
import com.dradenix.redleaves.viewholder.LeafLoadHolder
import com.dradenix.redleaves.viewholder.LeafSpotHolder

/**
 * 通用景点列表Adapter
 */
class LeafSpotAdapter(mContext: Context, private val listType: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var displayMode = 0
    private var compactMode = false
    private var expanded = false
    private val spotList: MutableList<Spot> = ArrayList()
    private val inflater: LayoutInflater
    /**
     * A value of -1 means no load state has been set, so onBindViewHolder hides the footer.
     */
    private var loadState = -1
    /**
     * backupSpotList and savedLoadState hold what showTemporarySpots saved, for restoreSpots to
     * reinstate.
     */
    private var backupSpotList: MutableList<Spot> = ArrayList()
    private var savedLoadState = -1
    /**
     * For a country list, 5 collapsed spots give 5 + label + footer = 7 rows, 2 spots give 3 rows,
     * and 5 expanded spots give 6 rows. Other lists have one row per spot.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (listType != LIST_TYPE_COUNTRY) {
            count = spotList.size
        } else {
            count = if (!expanded) {
                if (spotList.size > 3) {
                    spotList.size + 2 //景点列表和label， footer
                } else {
                    spotList.size + 1 //景点列表和footer
                }
            } else {
                spotList.size + 1 //景点列表和footer
            }
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        var type = 0
        if (listType == LIST_TYPE_MAIN) {
            type = if (position == 0) {
                TYPE_HEADER
            } else {
                TYPE_SPOT_LIST
            }
        } else if (listType == LIST_TYPE_COUNTRY) {
            // The label only takes position 3 when there are more than three spots. With exactly
            // three spots, position 3 is the last row and becomes the footer.
            type = if (spotList.size > 3 && position == 3 && !expanded) {
                TYPE_LABEL
            } else if (position == itemCount - 1) {
                TYPE_FOOTER
            } else {
                TYPE_COUNTRY_SPOT
            }
        } else {
            // The default type is 0, which reaches the else branch of onCreateViewHolder.
            type = super.getItemViewType(position)
        }
        return type
    }

    val isLoadingMore: Boolean
        get() = loadState == STATE_LOADING_MORE

    fun setNoMore() {
        loadState = STATE_NO_MORE
        // The last position is the footer row in a country list.
        notifyItemChanged(itemCount - 1)
    }

    fun setLoadState(loadState: Int) {
        this.loadState = loadState
        notifyItemChanged(itemCount - 1)
    }

    fun setSpots(data: List<Spot>) {
        spotList.clear()
        spotList.addAll(data)
        notifyDataSetChanged()
    }

    fun showTemporarySpots(spots: List<Spot>) {
        // The backup is only taken on the first call. Later calls while expanded therefore keep
        // the original list instead of saving the temporary one over it.
        if (!expanded) {
            backupSpotList.clear()
            backupSpotList.addAll(spotList)
            savedLoadState = loadState
        }
        expanded = true
        spotList.clear()
        spotList.addAll(spots)
        loadState = STATE_NO_MORE
        notifyDataSetChanged()
    }

    /**
     * 更新景点订阅状态
     */
    fun onSubscribeChanged(event: SubscribeEvent) {
        if (listType != LIST_TYPE_COUNTRY) {
            return
        }
        val s = event.spot
        for (i in spotList.indices) {
            val spot = spotList[i]
            if (spot.attraction_id == s.attraction_id) {
                // A subscribed event stores 0 and an unsubscribed one stores 1. Only the first
                // spot with a matching attraction_id is updated.
                spot.sub_state = if (event.subscribed) 0 else 1
                // Spots from index 3 on are shown one row lower because of the label, so index 5
                // maps to adapter position 6. When expanded no label is shown.
                notifyItemChanged(if (i >= 3 && !expanded) i + 1 else i)
                break
            }
        }
    }

    /**
     * If showTemporarySpots never ran, the backup is empty, so the list clears and loadState
     * returns to -1.
     */
    fun restoreSpots() {
        expanded = false
        spotList.clear()
        spotList.addAll(backupSpotList)
        loadState = savedLoadState
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LeafLoadHolder) {
            // The footer shows only after a load state has been set and while collapsed. The
            // loading-more state gets a text resource; other states pass straight to updateStatus.
            if (loadState != -1 && !expanded) {
                holder.footerView.visibility = View.VISIBLE
                if (loadState == STATE_LOADING_MORE) {
                    holder.footerView.updateStatusWithText(STATE_LOADING_MORE, R.string.pull_up_loading_more)
                } else {
                    holder.footerView.updateStatus(loadState)
                }
            } else {
                holder.footerView.visibility = View.GONE
            }
        } else if (holder is LeafSpotHolder) {
            var position = position
            // This undoes the label offset. For example, adapter position 5 reads spot index 4,
            // and position 3 is the label, which has no spot.
            if (spotList.size > 3 && listType == LIST_TYPE_COUNTRY && !expanded) {
                if (position == 3) {
                    return
                }
                if (position > 3) {
                    position--
                }
            }
            val spot: Spot = spotList[position]
            // The holder receives the adjusted spot index rather than the adapter position.
            holder.bind(spot, listType, position, spotList.size, displayMode, compactMode, expanded)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var layout: View? = null
        when (viewType) {
            TYPE_HEADER -> {
                layout = inflater.inflate(R.layout.item_spot_main_header, parent, false)
                return LeafSpotHolder(layout!!)
            }
            TYPE_FOOTER -> {
                layout = inflater.inflate(R.layout.item_country_footer, parent, false)
                return LeafLoadHolder(layout!!)
            }
            TYPE_LABEL -> {
                val labelView = inflater.inflate(R.layout.item_country_label, parent, false) as TextView
                // The label text is fixed here, so label rows never need binding.
                labelView.text = "以下按枫叶染色时间排序"
                return LabelHolder(labelView)
            }
            TYPE_COUNTRY_SPOT -> {
                layout = inflater.inflate(R.layout.item_country_spot, parent, false)
                return LeafSpotHolder(layout!!)
            }
            TYPE_SPOT_LIST -> {
                layout = inflater.inflate(R.layout.item_spot, parent, false)
                return LeafSpotHolder(layout!!)
            }
            else -> {
                layout = inflater.inflate(R.layout.item_spot, parent, false)
                return LeafSpotHolder(layout!!)
            }
        }
    }

    /**
     * No notify happens here, so new options only apply to rows bound afterwards.
     */
    fun setDisplayOptions(displayMode: Int, compactMode: Boolean) {
        this.displayMode = displayMode
        this.compactMode = compactMode
    }

    fun appendCountrySpots(data: CountryData) {
        // A null spot list leaves the list and load state unchanged.
        if (data.spots == null) return
        // A page of 20 or more spots suggests more may follow. For example, 20 spots set
        // loading-more and 12 set no-more.
        loadState = if (data.spots!!.size >= MAX_COUNT_COUNTRY_SPOT) {
            STATE_LOADING_MORE
        } else {
            STATE_NO_MORE
        }
        // New spots are appended to the existing list, not replacing it.
        spotList.addAll(data.spots!!)
        notifyDataSetChanged()
    }

    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_SPOT_LIST = 2
        private const val TYPE_LABEL = 3
        private const val TYPE_COUNTRY_SPOT = 4
        private const val TYPE_FOOTER = 7

        private const val LIST_TYPE_MAIN = 1
        private const val LIST_TYPE_COUNTRY = 2

        private const val STATE_LOADING_MORE = 3
        private const val STATE_NO_MORE = 4

        /**
         * This is the page size at or above which more country spots are expected.
         */
        private const val MAX_COUNT_COUNTRY_SPOT = 20
    }

    init {
        // The inflater is built once and reused by onCreateViewHolder.
        inflater = LayoutInflater.from(mContext)
    }
}

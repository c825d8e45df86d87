/*
 * Shows an activity section: a title, a "more" link and a horizontal picture strip. bindData fills
 * in the title, the activity id and the pictures. The holder also acts as the click listener for
 * the "more" view and, through LeafLiveViewAdapter, for the picture views. "More" opens the
 * promotion screen for the stored activity id. A picture click opens the detail screen for the
 * WaterFallPicture stored in the image's tag.
 */
package com.dradenix.redleaves.adapter

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.http.snsforum.entity.WaterFallPicture
import com.dradenix.recyclerview.RecyclerDivider
import com.dradenix.redleaves.R
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import com.dradenix.tool.Utils

/**
 * The view must be non-null; the !! throws otherwise.
 */
class LeafActivityHolder(view: View?) : RecyclerView.ViewHolder(view!!), View.OnClickListener {
    private var labelView: TextView? = null
    private var moreView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var liveViewAdapter: LeafLiveViewAdapter? = null
    private var activityId: Long = 0

    init {
        labelView = itemView.findViewById(R.id.label)
        moreView = itemView.findViewById(R.id.more)
        moreView?.setOnClickListener(this)
        recyclerView = itemView.findViewById(R.id.mRecyclerView)
        // The strip scrolls horizontally, with RecyclerDivider drawing the given drawable between
        // pictures.
        recyclerView?.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.addItemDecoration(RecyclerDivider(0, R.drawable.leaves_liveview_divider))
    }

    override fun onClick(v: View?) {
        if (v == null || !Utils.isFastClick()) return
        when (v.id) {
            R.id.more -> {
                // An id of 0 means no activity is bound, so the click does nothing.
                if (activityId != 0L) {
                    val intent = Intent()
                    // The target screen is named by class string, so a rename there is not caught
                    // at compile time.
                    intent.component = ComponentName(itemView.context,"com.dradenix.newliveview.promotion.ui.PromotionActivity")
                    intent.putExtra("extra_data_activity_id", activityId)
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.LEAF_LIVEVIEW_ACTIVITY_CLICK, activityId.toString())
                    itemView.context.startActivity(intent)
                }
            }
            else -> {
                // Other clicks come from the picture items; only ImageViews whose tag holds a
                // WaterFallPicture lead anywhere.
                if (v is ImageView) {
                    openPictureDetail(v)
                }
            }
        }
    }

    private fun openPictureDetail(view: ImageView) {
        val un = view.tag
        if (un != null && un is WaterFallPicture) {
            val intent = Intent()
            // Four extras are stored: id, url, width and height.
            val bundle = Bundle(5)
            intent.component = ComponentName(itemView.context, "com.dradenix.newliveview.detail.PictureDetailActivity")
            bundle.putLong("extra_data_picture_id", un.id)
            bundle.putString("extra_data_picture_url", un.path)
            bundle.putInt("extra_data_picture_width", un.width)
            bundle.putInt("extra_data_picture_height", un.height)
            intent.putExtras(bundle)
            itemView.context.startActivity(intent)
        }
    }

    fun bindData(list: List<WaterFallPicture>?, title: String?, activityId: Long) {
        if (!TextUtils.isEmpty(title)) {
            // An empty title leaves the label's previous text in place.
            labelView?.text = title ?: ""
        }
        this.activityId = activityId
        if (recyclerView != null && list != null) {
            // An empty list returns early, so the strip keeps whatever pictures were set before.
            if (list.isEmpty()) {
                return
            }
            // One adapter is created per holder and reused, and it is attached only once.
            if (liveViewAdapter == null) {
                liveViewAdapter = LeafLiveViewAdapter(this)
            }
            if (recyclerView?.adapter != liveViewAdapter) {
                recyclerView?.adapter = liveViewAdapter
            }
            liveViewAdapter?.setPictures(list)
        }
    }
}

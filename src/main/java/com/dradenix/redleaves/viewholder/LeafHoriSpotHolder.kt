/*
 * Binds one spot card in a horizontal list and routes its taps. bindSpot stores the source type
 * and nearby flag in fields, fills the image, name, distance and subscription badge, and marks the
 * item through view tags. onClick reads those tags and fields back, so bindSpot must run before a
 * click.
 */
package com.dradenix.redleaves.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dradenix.http.redleaves.entity.Spot
import com.dradenix.redleaves.LeafNearbyActivity
import com.dradenix.redleaves.R
import com.dradenix.redleaves.RedLeavesDetailActivity
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.ImageTool
import com.dradenix.tool.drawable.MJStateDrawable

class LeafHoriSpotHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    /**
     * Kept from the last bindSpot so onClick can pass them to whichever screen it opens.
     */
    private var sourceType: Int = 0
    private var fromNearby: Boolean = false

    init {
        itemView.setOnClickListener(this)
        (itemView.findViewById<View>(R.id.mParentLayout) as ConstraintLayout).setBackgroundDrawable(
            MJStateDrawable(
                R.color.white,
                1
            )
        )
    }

    fun bindSpot(
        spot: Spot,
        position: Int,
        count: Int,
        sourceType: Int,
        fromNearby: Boolean
    ) {
        this.sourceType = sourceType
        this.fromNearby = fromNearby
        ImageTool.loadUrlWithPlaceholder(
            itemView.findViewById<ImageView>(R.id.mImageView)!!,
            spot.pic_url,
            R.drawable.zaker_ad_default_image
        )
        itemView.findViewById<TextView>(R.id.mAreaView)!!.text = spot.attraction_name
        // A blank distance or the literal text null hides the label; otherwise a bare number gets
        // a km suffix, so 12.5 becomes 12.5km while 3KM stays as is.
        if (TextUtils.isEmpty(spot.distance) || spot.distance.equals("null", ignoreCase = true)) {
            itemView.findViewById<TextView>(R.id.mDistanceView)!!.visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.mDistanceView)!!.visibility = View.VISIBLE
            val content =
                if (!spot.distance.endsWith("KM", ignoreCase = true)) "${spot.distance}km" else spot.distance
            itemView.findViewById<TextView>(R.id.mDistanceView)!!.text =
                DeviceTool.getStringFormatted(R.string.leaf_distance, content)
        }
        itemView.findViewById<TextView>(R.id.mSubView)!!.visibility =
            if (spot.sub_state == 0) View.VISIBLE else View.GONE

        // The attraction id in the plain tag is what onClick hands to the detail screen.
        itemView.tag = spot.attraction_id
        //最后一个item是附近景区标示
        if (position == count - 1) {
            // The flag under the mMoreView key is set on every bind, so a recycled holder cannot
            // keep a stale 1; with count 5 only position 4 gets it.
            itemView.setTag(R.id.mMoreView, 1)
            itemView.findViewById<FrameLayout>(R.id.mMoreView)!!.visibility = View.VISIBLE
        } else {
            itemView.setTag(R.id.mMoreView, 0)
            itemView.findViewById<FrameLayout>(R.id.mMoreView)!!.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        // A flag of 1 logs the event and opens the nearby list; any other item opens the detail
        // page for its tagged id.
        if (v.getTag(R.id.mMoreView) == 1) {
            //附近景区点击
            EventManager.getInstance()
                .logEventWithParams(EVENT_TAG.LEAF_NEARBY_ATTRACTIONS_CLICK, "1")
            val context = v.context
            LeafNearbyActivity.start(context, sourceType, fromNearby)
        } else {
            val context = v.context
            RedLeavesDetailActivity.start(context, v.tag as Int, sourceType, fromNearby)
        }
    }

}

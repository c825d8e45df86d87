/*
 * Binds one ranked spot row and opens its detail page on tap. bind fills the image, name,
 * distance, subscription badge, season text, rank icon and divider, and stores the source type and
 * nearby flag for onClick. bindWithTotal first records an item count used only by the divider
 * rule. The attraction id goes into the view tag, and a tap without a tag does nothing.
 */
package com.dradenix.redleaves.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dradenix.http.redleaves.entity.Spot
import com.dradenix.redleaves.LeafTool
import com.dradenix.redleaves.R
import com.dradenix.redleaves.RedLeavesDetailActivity
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.drawable.MJStateDrawable
import com.squareup.picasso.Picasso

class LeafSpotHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    private var sourceType: Int = 0
    private var fromNearby: Boolean = false
    /**
     * Set to -1 in init so the index == itemCount - 1 check cannot match until bindWithTotal
     * stores a count; a later plain bind keeps the last stored value.
     */
    private var itemCount: Int = 0

    init {
        itemView.setOnClickListener(this)
        itemView.setBackgroundDrawable(MJStateDrawable(R.color.white, 1))
        itemCount = -1
    }

    fun bindWithTotal(
        spot: Spot,
        sectionType: Int,
        index: Int,
        total: Int,
        sourceType: Int,
        fromNearby: Boolean,
        itemCount: Int
    ) {
        // bindWithTotal always allows rank icons, since it passes hideRank as false.
        this.itemCount = itemCount
        bind(spot, sectionType, index, total, sourceType, fromNearby, false)
    }

    fun bind(
        spot: Spot,
        sectionType: Int,
        index: Int,
        total: Int,
        sourceType: Int,
        fromNearby: Boolean,
        hideRank: Boolean
    ) {
        this.sourceType = sourceType
        this.fromNearby = fromNearby

        Picasso.with(itemView.context)
            .load(spot.pic_url)
            .error(R.drawable.zaker_ad_default_image)
            .into(itemView.findViewById<ImageView>(R.id.mImageView)!!)
        itemView.findViewById<TextView>(R.id.mAreaView)!!.text = spot.attraction_name
        // Same distance rule as the horizontal card: blank or null hides it, and a number without
        // a KM ending gets km appended.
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
        // Only the first three items of section types 1 and 2 get a rank icon unless hideRank is
        // set; every other case hides the view so a recycled row loses an old icon.
        if ((sectionType == 1 || sectionType == 2) && index < 3 && !hideRank) {
            showRankIcon(itemView.findViewById<ImageView>(R.id.mRankView)!!, index)
        } else {
            itemView.findViewById<ImageView>(R.id.mRankView)!!.visibility = View.GONE
        }

        itemView.findViewById<TextView>(R.id.mStateView)!!.text =
            DeviceTool.getStringFormatted(
                R.string.leaf_period,
                LeafTool.getSeasonName(spot.attraction_state)
            )


        // The divider is hidden after the last of total, the last of itemCount, and the third item
        // of section type 2; for example, total 10 with sectionType 2 hides it at index 2 and
        // index 9.
        if (index == total - 1 || index == itemCount - 1 || (sectionType == 2 && index == 2)) {
            itemView.findViewById<View>(R.id.mDividerView)?.visibility = View.GONE
        } else {
            itemView.findViewById<View>(R.id.mDividerView)?.visibility = View.VISIBLE
        }

        itemView.tag = spot.attraction_id
    }

    /**
     * Index 0, 1 and 2 map to the first, second and third rank images; any other index leaves the
     * view visible with its previous image.
     */
    private fun showRankIcon(rankView: View, index: Int) {
        rankView.visibility = View.VISIBLE
        when (index) {
            0 -> itemView.findViewById<ImageView>(R.id.mRankView)!!
                .setImageResource(R.drawable.leaf_rank1)
            1 -> itemView.findViewById<ImageView>(R.id.mRankView)!!
                .setImageResource(R.drawable.leaf_rank2)
            2 -> itemView.findViewById<ImageView>(R.id.mRankView)!!
                .setImageResource(R.drawable.leaf_rank3)
        }
    }

    override fun onClick(v: View?) {
        if (v == null || v.tag == null) {
            return
        }
        // The tag is parsed back from its string form, so any tag whose text is an integer works
        // here.
        RedLeavesDetailActivity.start(v.context, v.tag.toString().toInt(), sourceType, fromNearby)
    }
}

/*
 * Shows one banner image, built from the first entry of BannerData when that entry has a picture
 * path. Otherwise the row collapses to zero height. A tap logs an event and dispatches the entry's
 * link type, sub-type and parameter through EventJumpTool.
 */
package com.dradenix.redleaves.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.http.me.MeServiceEntity
import com.dradenix.redleaves.data.BannerData
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import com.dradenix.tool.ImageTool
import com.dradenix.webview.EventJumpTool

class LeafBannerHolder(view: View?, private val banner: BannerData?) : RecyclerView.ViewHolder(view!!), View.OnClickListener {
    init {
        // The item view is cast to ImageView, so the banner layout's root must be an ImageView.
        if (banner?.entranceList != null && banner.entranceList.isNotEmpty() && banner.entranceList[0] != null && !TextUtils.isEmpty(banner.entranceList[0].picture_path)) {
            ImageTool.loadUrl(itemView as ImageView, banner.entranceList[0].picture_path)
            itemView.setOnClickListener(this)
        } else {
            var layoutParams = itemView.layoutParams
            if (layoutParams == null) {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            }
            layoutParams.height = 0
            itemView.layoutParams = layoutParams
        }
    }

    override fun onClick(v: View?) {
        // Checks the first entry again, because the click handler reads the banner independently
        // of init.
        if (banner?.entranceList != null && banner.entranceList.isNotEmpty() && banner.entranceList[0] != null) {
            val entranceResList: MeServiceEntity.EntranceRegionResListBean.EntranceResListBean = banner.entranceList[0]
            EventManager.getInstance().onEvent(EVENT_TAG.LEAF_VIP_BANNER_CLICK)
            EventJumpTool.dispatchEvent(entranceResList.link_type,entranceResList.link_sub_type,entranceResList.link_param)
        }
    }
}

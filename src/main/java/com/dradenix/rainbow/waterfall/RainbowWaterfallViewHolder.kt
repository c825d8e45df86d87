/*
 * Binds one rainbow picture into a staggered-grid cell. bind first sizes the cell and its image
 * from the picture's thumbnail aspect ratio and the fixed column width, then fills the time,
 * address and praise views and starts a Picasso load into the image. One click listener from the
 * owner serves both the praise view and the root view. The listener tells the two apart by their
 * tags: the picture object on the praise view, and the adapter position plus the image view under
 * a keyed tag on the root.
 */
package com.dradenix.rainbow.waterfall

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dradenix.http.snsforum.entity.RainbowPicList
import com.dradenix.mjweather.ipc.utils.DateUtils
import com.dradenix.mjweather.ipc.view.WaterFallPraiseView
import com.dradenix.rainbow.R
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.ImageUtils
import com.squareup.picasso.Picasso

class RainbowWaterfallViewHolder(item: View,
                                 private val clickListener: View.OnClickListener,
                                 private val columnWidth: Int,
                                 extra: Int,
                                 private val topPadding: Float, private val bottomPadding: Float)
    : RecyclerView.ViewHolder(item) {

    private val imageView: ImageView = item.findViewById<ImageView>(R.id.iv_waterfall_item_new)!!
    private val rootView: View = item.findViewById<View>(R.id.root)!!
    private val addressView: TextView = item.findViewById<TextView>(R.id.tv_address)!!
    private val praiseView: WaterFallPraiseView = item.findViewById<WaterFallPraiseView>(R.id.view_praise)!!
    private val timeView: TextView = item.findViewById<TextView>(R.id.tv_time)!!
    private val linearContainer: LinearLayout = item.findViewById<LinearLayout>(R.id.linear_container)!!
    private val frameContainer: FrameLayout = item.findViewById<FrameLayout>(R.id.frame_container)!!

    /**
     * Sets the cell and image heights so the image keeps the thumbnail's aspect ratio at exactly
     * columnWidth, and adds topPadding and bottomPadding to the cell for the surrounding text
     * rows.
     */
    private fun resizeItem(view: View, thumbWidth: Int, thumbHeight: Int) {
        // Reuses the grid's own layout params when present, so any layout state the grid manager
        // keeps on them stays in place; otherwise new MATCH_PARENT params are made.
        val layoutParams: RecyclerView.LayoutParams = if (view.layoutParams != null && view.layoutParams is StaggeredGridLayoutManager.LayoutParams) view.layoutParams as StaggeredGridLayoutManager.LayoutParams else StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A zero width or height would divide by zero or give a ratio of zero, so the image is
        // treated as square.
        val ratio: Double = if (thumbWidth == 0 || thumbHeight == 0) 1.0 else thumbWidth.toDouble() / thumbHeight
        // For example, a 400x300 thumbnail gives a ratio of about 1.333; with columnWidth 360 the
        // image height is 270.
        val height: Long = Math.round(columnWidth / ratio)
        layoutParams.height = (height + topPadding + bottomPadding).toInt()
        view.layoutParams = layoutParams
        linearContainer.layoutParams.width = columnWidth
        frameContainer.layoutParams.width = columnWidth

        // Only the width and height are overwritten, so other settings on existing FrameLayout
        // params are kept.
        val imgParams: FrameLayout.LayoutParams = if (imageView.layoutParams != null && imageView.layoutParams is FrameLayout.LayoutParams) {
            imageView.layoutParams as FrameLayout.LayoutParams
        } else {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        imgParams.width = columnWidth
        imgParams.height = height.toInt()
        imageView.layoutParams = imgParams

    }


    /**
     * Every view state is set on each call, because the holder is recycled and would otherwise
     * show values from an earlier picture.
     */
    fun bind(pic: RainbowPicList.RainbowPic?, position: Int) {
        // A null picture returns at once and leaves whatever the recycled views last showed.
        if (pic == null) return
        resizeItem(itemView, pic.thumb_width, pic.thumb_height)
        addressView.maxLines = 1
        timeView.visibility = View.VISIBLE
        // Take time wins over upload time; when neither is positive the time text is cleared but
        // the view stays visible.
        if (pic.take_time > 0) {
            val timeText: String = DeviceTool.getString(com.dradenix.newliveview.R.string.time_take_photo)
            timeView.text = DateUtils.formatTimeAgo(pic.take_time) + timeText
        } else if (pic.upload_time > 0) {
            val timeText: String = DeviceTool.getString(com.dradenix.newliveview.R.string.time_upload)
            timeView.text = DateUtils.formatTimeAgo(pic.upload_time) + timeText
        } else {
            timeView.text = ""
        }
        addressView.text = pic.location
        praiseView.setPraised(pic.is_praise)
        praiseView.setPraiseNum(pic.praise_num)
        // The picture itself is the tag, so the shared listener can read which picture was
        // praised.
        praiseView.setTag(pic)
        praiseView.setOnClickListener(this.clickListener)
        val defaultDrawable: Int = ImageUtils.getDefaultDrawableRes()
        val builder = Picasso.with(itemView.getContext()).load(pic.path)
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel, which halves
        // bitmap memory for the grid.
        builder.config(Bitmap.Config.RGB_565)
        builder.error(defaultDrawable)
        builder.placeholder(defaultDrawable)
        builder.into(this.imageView)
        rootView.setOnClickListener(this.clickListener)
        // The position goes in the plain tag and the image view in the keyed tag, so one listener
        // can read both from the root view.
        rootView.setTag(position)
        rootView.setTag(com.dradenix.newliveview.R.id.id_tag, imageView)
    }
}

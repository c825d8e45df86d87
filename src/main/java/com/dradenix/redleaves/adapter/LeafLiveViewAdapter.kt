/*
 * Keeps its own copy of the pictures, which setPictures replaces whole. One click listener serves
 * every thumbnail and tells them apart by the tag set at bind time, which always holds the picture
 * now shown.
 */
package com.dradenix.redleaves.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.http.snsforum.entity.WaterFallPicture
import com.dradenix.redleaves.R
import com.dradenix.tool.DeviceTool
import com.squareup.picasso.Picasso

/**
 * The activity's pictures in a row of square thumbnails; each carries its picture as tag and
 * hands taps to the holder.
 */
class LeafLiveViewAdapter(private val clickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val pictures = ArrayList<WaterFallPicture>()

    fun setPictures(list: List<WaterFallPicture>) {
        pictures.clear()
        pictures.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = pictures.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 100 dp is converted to pixels for both sides, so each cell is square at any screen
        // density.
        val side = DeviceTool.dpToPx(100f)
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(side, side)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setOnClickListener(clickListener)
        return object : RecyclerView.ViewHolder(imageView) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val picture = pictures[position]
        val imageView = holder.itemView as ImageView
        imageView.tag = picture
        // The placeholder shows until Picasso delivers. A recycled view gets a new request, and
        // Picasso drops the earlier one for the same ImageView.
        Picasso.with(imageView.context).load(picture.path)
                .placeholder(R.drawable.random_default_f2d6d2)
                .into(imageView)
    }
}

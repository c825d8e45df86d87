/*
 * Binds a list of share channels to grid cells that show each channel's icon and label. Every
 * cell's icon carries its position as a tag under R.id.capture_type and also gets the single
 * shared click listener. The listener reads that tag to find which entry in the list was tapped.
 */
package com.dradenix.postcard.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dradenix.postcard.R
import com.dradenix.share.view.SharePlatform
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.drawable.MJStateDrawable

class PaneShareAdapter(private val data: ArrayList<SharePlatform.ShareType>, private val clickListener: View.OnClickListener) : BaseAdapter() {
    override fun getItem(position: Int): Any? = null

    override fun getItemId(position: Int): Long = 0

    override fun getCount() = data.size

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View? {
        val view: View
        val holder: ViewHolder

        // A new cell is inflated and its ViewHolder is kept in the view tag. A recycled cell
        // reuses that holder and skips the findViewById lookups.
        if (convertView == null) {
            view = LayoutInflater.from(AppDelegate.getAppContext()).inflate(R.layout.item_pane_share, viewGroup, false)
            holder = ViewHolder()
            holder.imageView = view.findViewById<ImageView>(R.id.capture_type)!!
            holder.textView = view.findViewById<TextView>(R.id.tv_name)!!
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        val shareType = data[position]
        holder.imageView.setImageDrawable(MJStateDrawable(shareType.iconRes))
        holder.textView.text = shareType.label
        // This is set on every bind because a recycled view still holds its previous position, and
        // the click listener casts the tag back to Int.
        holder.imageView.setTag(R.id.capture_type, position)
        holder.imageView.setOnClickListener(clickListener)
        return view
    }

    inner class ViewHolder {
        lateinit var imageView: ImageView
        lateinit var textView: TextView
    }
}

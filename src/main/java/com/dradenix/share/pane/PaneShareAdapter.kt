/*
 * Grid adapter that draws one icon-and-label cell per share platform and reuses cells through a
 * ViewHolder kept in each view's tag. Every icon gets its list position as a tag under
 * R.id.capture_type and shares one click listener, so the listener maps a click back to its entry
 * in the list.
 */
package com.dradenix.share.pane

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dradenix.share.R
import com.dradenix.share.view.SharePlatform
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.drawable.MJStateDrawable

class PaneShareAdapter(private val mData: ArrayList<SharePlatform.ShareType>,
                       private val mOnClickListener: View.OnClickListener)
    : BaseAdapter() {

    override fun getCount(): Int {
        return mData.size
    }

    /**
     * Returns null for every position; the click listener resolves its entry from the position tag
     * instead.
     */
    override fun getItem(i: Int): Any? {
        return null
    }

    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View? {
        var view = convertView
        var holder: ViewHolder
        if (view == null) {
            // attachToRoot is false because the GridView adds the returned cell itself.
            view = LayoutInflater.from(AppDelegate.getAppContext()).inflate(R.layout.item_pane_share, viewGroup, false)
            holder = ViewHolder()
            holder.imageView = view.findViewById<ImageView>(R.id.capture_type)!!
            holder.textView = view.findViewById<TextView>(R.id.tv_name)!!
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }
        val shareType: SharePlatform.ShareType = mData[position]
        holder.imageView.setImageDrawable(MJStateDrawable(shareType.iconRes))
        holder.textView.text = shareType.label
        // The position is set again on every bind, so a reused cell always reports the position it
        // shows now.
        holder.imageView.setTag(R.id.capture_type, position)
        holder.imageView.setOnClickListener(mOnClickListener)
        return view
    }

    inner class ViewHolder {
        lateinit var imageView: ImageView
        lateinit var textView: TextView
    }
}

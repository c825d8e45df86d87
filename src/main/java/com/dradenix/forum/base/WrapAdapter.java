/*
 * Generic base for list adapters over an ArrayList it keeps by reference, so the caller's list and
 * the adapter's list are one object. getCount follows the list size, while getItem and getView
 * return null until a subclass overrides them. Clicks and long clicks on views that use this
 * adapter as their listener are passed to an optional OnItemClickListener. refreshItems appends or
 * replaces items and redraws, and the image helpers load URLs with Picasso, reading only the cache
 * when offline.
 */
package com.dradenix.forum.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dradenix.forum.common.ForumUtil;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WrapAdapter<T> extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    interface OnItemClickListener {

        public void onClick(View view);

        public boolean onLongClick(View view);
    }

    protected Context context;

    protected ArrayList<T> items;

    private OnItemClickListener itemClickListener;

    public WrapAdapter(Context context, ArrayList<T> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Null unless set; then both click callbacks do nothing.
        if (itemClickListener != null) {
            itemClickListener.onClick(view);
        }
    }

    /**
     * isSlide true replaces the contents and false appends; null or empty input returns early, so
     * a refresh never clears the list. items must be non-null.
     */
    public void refreshItems(ArrayList<T> newItems, boolean isSlide) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        if (isSlide) {
            items.clear();
        }
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    protected void loadImage(ImageView imageView, String url) {
        ForumUtil.loadImage(imageView, url);
    }

    protected void loadImageWithPlaceholder(ImageView imageView, String url, int placeholderId) {
        if (!TextUtils.isEmpty(url)) {
            if (DeviceTool.isNetworkAvailable()) {
                // Online, Picasso may fetch from the network, scaling the image to fill the view
                // and cropping the centre.
                Picasso.with(context).load(url).fit().centerCrop().placeholder(placeholderId).into(imageView);
            } else {
                // Offline, NetworkPolicy.OFFLINE makes Picasso use only cached copies instead of
                // trying the network.
                Picasso.with(context).load(url).fit().centerCrop().networkPolicy(NetworkPolicy.OFFLINE).placeholder(placeholderId).into(imageView);
            }
        } else {
            // With no URL the placeholder is shown directly.
            imageView.setImageResource(placeholderId);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (itemClickListener != null) {
            return itemClickListener.onLongClick(view);
        }
        // false tells Android the long click was not consumed.
        return false;
    }

}

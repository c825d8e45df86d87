/*
 * ViewHolder that finds child views by id on first request and caches them in a map for later
 * binds.
 */
package com.dradenix.mjweather.me.cell;

import android.view.View;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

public class CustomViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private ArrayMap<Integer,View> viewCache = new ArrayMap<>();

    public CustomViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    private View findCachedView(int viewId) {
        View cachedView = viewCache.get(viewId);
        // A missing id stores null, so every request for that id searches the view tree again.
        if (cachedView == null) {
            cachedView = rootView.findViewById(viewId);
            viewCache.put(viewId,cachedView);
        }
        return cachedView;
    }

    public View getViewById(int viewId) {
        return findCachedView(viewId);
    }
}

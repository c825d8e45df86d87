/*
 * Wraps an item view and memoises findViewById results per id, so repeated binds of the same
 * holder avoid walking the view tree again.
 */
package com.dradenix.newliveview.dynamic.base;

import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.collection.ArrayMap;

import com.dradenix.base.orientation.OrientationViewHolder;

public class CustomViewHolder extends OrientationViewHolder {
    private ArrayMap<Integer, View> viewCache = new ArrayMap<>();
    private View itemView;

    public CustomViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    /**
     * A null lookup result is stored, but since get then returns null again, a missing id is
     * searched for on every call.
     */
    private View findCachedView(@IdRes int id) {
        View v = viewCache.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            viewCache.put(id, v);
        }
        return v;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public View getViewById(@IdRes int id) {
        return findCachedView(id);
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        return (T) findCachedView(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        return (T) findCachedView(id);
    }

    public View getView() {
        return itemView;
    }
}

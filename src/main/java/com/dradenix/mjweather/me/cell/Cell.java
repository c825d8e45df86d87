/*
 * Contract for one list row: view type, holder creation, binding and detach callback.
 */
package com.dradenix.mjweather.me.cell;

import android.view.ViewGroup;

public interface Cell {
    int getViewType();

    CustomViewHolder createViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(CustomViewHolder viewHolder, int position);

    void onDetached();
}

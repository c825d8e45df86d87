/*
 * Contract each adapter row implements: its view type, holder creation, binding, and a detach
 * hook.
 */
package com.dradenix.newliveview.dynamic.base;

import android.view.ViewGroup;

public interface Cell {
    int getViewType();

    CustomViewHolder createViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(CustomViewHolder holder, int position);

    void onViewDetached();
}

/*
 * Holds the views of item_home_section, shared by several presenters. create inflates the layout,
 * sets the title from a string resource, and either hides the "more" link or gives it a listener.
 * Callers add their own views to contentLayout or attach a listener to the whole row.
 */
package com.dradenix.newliveview.home.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.newliveview.R;

/**
 * A row of the home list with a title, a "more" link and a content layout (item_home_section).
 */
class SectionHolder extends RecyclerView.ViewHolder {

    final TextView titleView;
    final TextView moreView;
    final ViewGroup contentLayout;

    SectionHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        moreView = itemView.findViewById(R.id.tv_more);
        contentLayout = itemView.findViewById(R.id.ll_content);
    }

    static SectionHolder create(LayoutInflater inflater, ViewGroup parent, int titleId, View.OnClickListener moreListener) {
        SectionHolder holder = new SectionHolder(inflater.inflate(R.layout.item_home_section, parent, false));
        holder.titleView.setText(titleId);
        // A null listener hides "more", so no link without an action is ever shown.
        if (moreListener == null) {
            holder.moreView.setVisibility(View.GONE);
        } else {
            holder.moreView.setOnClickListener(moreListener);
        }
        return holder;
    }
}

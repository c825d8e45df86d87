/*
 * Builds a plain section row with no "more" link. The whole row opens NearLiveActivity when
 * tapped. It holds no data of its own; its title is the no-picture text.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.newliveview.R;
import com.dradenix.newliveview.category.NearLiveActivity;

/**
 * The row shown in place of the nearby pictures when there are too few of them.
 */
public class NearLiveNoPicturePresenter extends AbsHomePresenter<Object> {

    public NearLiveNoPicturePresenter(Context context, Object callback) {
        super(context, callback);
    }

    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        SectionHolder holder = SectionHolder.create(inflater, parent, R.string.home_nearby_no_picture, null);
        // The listener is set once at creation and needs nothing from a bind, so recycling the
        // holder keeps it valid.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, NearLiveActivity.class));
            }
        });
        return holder;
    }
}

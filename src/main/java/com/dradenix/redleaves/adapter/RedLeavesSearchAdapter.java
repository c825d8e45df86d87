/*
 * Lists search results as scene rows that all use one layout; setResults replaces the contents and
 * redraws them.
 */
package com.dradenix.redleaves.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.redleaves.entity.Spot;
import com.dradenix.redleaves.R;
import com.dradenix.redleaves.viewholder.SceneViewHolder;

import java.util.List;

public class RedLeavesSearchAdapter extends RecyclerView.Adapter{
    private List<Spot> spots;
    private int sceneType;
    private boolean showDistance;

    public RedLeavesSearchAdapter(Context context, List<Spot> spots, int type, boolean showDistance) {
        // The list is kept by reference; setResults empties and refills that same list.
        this.spots = spots;
        sceneType = type;
        this.showDistance = showDistance;
    }

    @Override
    public int getItemCount() {
        return spots.size();
    }

    public void setResults(List<Spot> spots) {
        this.spots.clear();
        // A null argument makes addAll throw after the list has already been cleared.
        this.spots.addAll(spots);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row is a SceneViewHolder and is bound with type 3, whatever sceneType was given.
        Spot spot = spots.get(position);
        ((SceneViewHolder) holder).bindData(spot, 3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_item, parent, false);
        mView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // sceneType goes into the holder's constructor in the slot where RedLeavesSceneAdapter
        // passes viewMode.
        return new SceneViewHolder(mView, sceneType, showDistance);
    }
}

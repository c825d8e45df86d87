/*
 * Binds life-index entries to grid cells of a RecyclerView. Each bind sets the title and
 * description and loads the icon by URL with Picasso when one is given. It also attaches a
 * LifeIndexOnListener carrying the entry, the shared ad-control map and a fixed label, and records
 * an ad show for ad entries whose control is found. The list and map are held by reference, so a
 * caller changes them in place and then calls refreshItems, resetData or onDataChanged to rebind.
 */
package com.dradenix.mjweather.weather.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.index.LifeIndexOnListener;
import com.dradenix.weatherprovider.data.IndexList;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**
 * The life index grid of the weather page: each cell shows an index's icon, title and short
 * description, and a tap opens the index's page. Ad entries carry their ad control in the map,
 * keyed by the entry id.
 */
public class IndexRecycleAdapter extends RecyclerView.Adapter<IndexRecycleAdapter.IndexHolder> {

    /**
     * Passed to every LifeIndexOnListener as its label.
     */
    private static final String SENSE = "weather_index";

    private final Context context;
    private final List<IndexList.Index> indexes;
    /**
     * Keyed by the entry id turned into a string; the same map is handed to every click listener.
     */
    private final HashMap<String, CommonAdControl> adControls;

    public IndexRecycleAdapter(Context context, List<IndexList.Index> indexes, HashMap<String, CommonAdControl> adControls) {
        this.context = context;
        this.indexes = indexes;
        this.adControls = adControls;
    }

    static class IndexHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView description;

        IndexHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.index_icon);
            title = itemView.findViewById(R.id.index_title);
            description = itemView.findViewById(R.id.index_desc);
        }
    }

    @NonNull
    @Override
    public IndexHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IndexHolder(LayoutInflater.from(context).inflate(R.layout.item_weather_index, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull IndexHolder holder, int position) {
        IndexList.Index index = indexes.get(position);
        holder.title.setText(index.mTitle);
        holder.description.setText(index.mDescription);
        // Without a URL, the ImageView keeps whatever icon the recycled holder showed before.
        if (!TextUtils.isEmpty(index.mIconUrl)) {
            Picasso.with(context).load(index.mIconUrl).into(holder.icon);
        }
        // A new listener on each bind, so a recycled cell always opens the entry it now shows.
        holder.itemView.setOnClickListener(new LifeIndexOnListener(index, adControls, SENSE));
        if (index.isAd) {
            // Appending "" turns the id into the map's string key; when no control is found, no
            // show is recorded.
            CommonAdControl adControl = adControls.get(index.id + "");
            if (adControl != null) {
                // Runs on every bind, so a cell scrolled back into view records another show.
                adControl.recordShow(holder.itemView);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid instead of failing.
        return indexes == null ? 0 : indexes.size();
    }

    /** Binds the shown cells again, with the indexes' current texts. */
    public void refreshItems() {
        // Only notifies changes at existing positions; if entries were added or removed, resetData
        // must be used instead.
        notifyItemRangeChanged(0, getItemCount());
    }

    /** The index list was rebuilt: every cell is bound again. */
    public void resetData() {
        notifyDataSetChanged();
    }

    /** Ad entries joined the list. */
    public void onDataChanged() {
        notifyDataSetChanged();
    }
}

/*
 * Builds the city rank row: a section with a "more" link to RankActivity, and one item view for
 * each of the first three cities. Tapping a city opens CityWaterFallActivity with that city's id
 * and name. The list supplies the ranks with setCityRankList before binding.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.HomeCityRank;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.category.CityWaterFallActivity;
import com.dradenix.newliveview.home.view.HomeCityRankItemView;
import com.dradenix.newliveview.rank.ui.RankActivity;

import java.util.List;

/**
 * The city rank row: the first cities of the rank, each opening its city's pictures; "more" opens
 * the rank screen.
 */
public class CityRankPresenter extends AbsHomePresenter<Object> {

    private List<HomeCityRank> cityRanks;

    public CityRankPresenter(Context context, Object callback) {
        super(context, callback);
    }

    public void setCityRankList(List<HomeCityRank> cityRanks) {
        this.cityRanks = cityRanks;
    }

    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return SectionHolder.create(inflater, parent, R.string.home_city_rank_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, RankActivity.class));
            }
        });
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        SectionHolder section = (SectionHolder) holder;
        // Old city views are removed first so a rebind never stacks a second set.
        section.contentLayout.removeAllViews();
        if (cityRanks == null) {
            // A null list leaves the section empty and not marked loaded.
            return;
        }
        // At most three cities are shown: five ranks give three, two ranks give two, an empty list
        // gives none.
        for (final HomeCityRank rank : cityRanks.subList(0, Math.min(3, cityRanks.size()))) {
            HomeCityRankItemView itemView = new HomeCityRankItemView(context, null);
            itemView.setData(rank);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CityWaterFallActivity.class);
                    Bundle bundle = new Bundle(3);
                    // The city's id and name travel under "id_key" and "id_title".
                    bundle.putLong("id_key", rank.id);
                    bundle.putString("id_title", rank.name);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            section.contentLayout.addView(itemView);
        }
        // A non-null list marks the row loaded even when it is empty.
        markLoaded();
    }
}

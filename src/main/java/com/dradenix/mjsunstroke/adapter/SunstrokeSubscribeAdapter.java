/*
 * Lists a user's sunstroke alert subscriptions in a RecyclerView, one row per entry. Each row
 * shows the people type, up to three level labels with rank backgrounds and the city. Taps on edit
 * and delete are passed to a CancelSubscribeListener supplied by the caller, and removeItem and
 * setSubscribes change the backing list and rebind every row.
 */
package com.dradenix.mjsunstroke.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.sunstroke.bean.SunstrokeSubscribeBean;
import com.dradenix.mjsunstroke.R;
import com.dradenix.mjsunstroke.SunStrokeHelper;
import com.dradenix.tool.AppDelegate;

import java.util.ArrayList;
import java.util.List;

public class SunstrokeSubscribeAdapter extends RecyclerView.Adapter<SunstrokeSubscribeAdapter.SubscribeViewHolder> {
    /**
     * Kept by reference and must not be null, since getItemCount calls size on it directly.
     */
    private List<SunstrokeSubscribeBean.SubScraibeInfo> subscribeList;
    private final CancelSubscribeListener listener;

    /**
     * cancelSubscribe gets the row position from the last bind, which a caller can pass back to
     * removeItem.
     */
    public interface CancelSubscribeListener {
        void cancelSubscribe(SunstrokeSubscribeBean.SubScraibeInfo info, int position);
       void editSubscribe(SunstrokeSubscribeBean.SubScraibeInfo info);
    }

    public SunstrokeSubscribeAdapter(List<SunstrokeSubscribeBean.SubScraibeInfo> subscribeList, CancelSubscribeListener listener) {
        this.subscribeList = subscribeList;
        this.listener = listener;
    }


    class SubscribeViewHolder extends RecyclerView.ViewHolder {
        private final TextView deleteView;
        private final TextView editView;
        private final TextView peopleView;
        /**
         * Fixed order 01, 02, 03, so level i of an entry is shown in the view at index i.
         */
        private final List<TextView> rankViews = new ArrayList<>(3);
        private final TextView cityView;
        private final TextView rankView;

        SubscribeViewHolder(View itemView) {
            super(itemView);
            peopleView = itemView.findViewById(R.id.subscribe_people);
            rankViews.add(itemView.findViewById(R.id.subscribe_rank_01));
            rankViews.add(itemView.findViewById(R.id.subscribe_rank_02));
            rankViews.add(itemView.findViewById(R.id.subscribe_rank_03));
            cityView = itemView.findViewById(R.id.subscribe_city);
            editView = itemView.findViewById(R.id.subscribe_edit);
            deleteView = itemView.findViewById(R.id.subscribe_delete);
            rankView = itemView.findViewById(R.id.subscribe_rank);
        }
    }

    /**
     * Fills the people text with the name SunStrokeHelper gives for the subscription type.
     */
    private String peopleText(int type) {
        return AppDelegate.getAppContext().getString(R.string.sunstorke_subscribe_people, SunStrokeHelper.getTypeName(type));
    }

    /**
     * Loads the background that SunStrokeHelper maps to the given rank.
     */
    private Drawable rankDrawable(int rank) {
        return ContextCompat.getDrawable(AppDelegate.getAppContext(), SunStrokeHelper.getRankBackground(rank));
    }


    /**
     * Levels must hold at most three entries, as there are only three views. With two levels,
     * views 0 and 1 show their text and rank backgrounds, and view 2 is hidden.
     */
    private void bindLevels(List<TextView> rankViews, SunstrokeSubscribeBean.SubScraibeInfo subScraibeInfo) {
        for (int i = 0; i < subScraibeInfo.levels.size(); i++) {
            final SunstrokeSubscribeBean.SubScraibeInfo.Levels levels = subScraibeInfo.levels.get(i);
            TextView textView = rankViews.get(i);
            textView.setVisibility(View.VISIBLE);
            textView.setText(levels.desc);
            ViewCompat.setBackground(textView, rankDrawable(levels.rank));
        }
        // Unused views are hidden again so a recycled row does not keep levels from an earlier
        // entry.
        if (subScraibeInfo.levels.size() < 3) {
            for (int i = subScraibeInfo.levels.size(); i < 3; i++) {
                TextView textView = rankViews.get(i);
                textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return subscribeList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SubscribeViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final SunstrokeSubscribeBean.SubScraibeInfo sunstrokeSubscribeBean = subscribeList.get(position);
        holder.peopleView.setText(peopleText(sunstrokeSubscribeBean.type));
        String rank = AppDelegate.getAppContext().getString(R.string.sunstorke_subscribe_rank);
        // The rank label is formatted with an empty string as its argument.
        holder.rankView.setText(String.format(rank,""));
        bindLevels(holder.rankViews,sunstrokeSubscribeBean);
        holder.cityView.setText(AppDelegate.getAppContext().getString(R.string.sunstorke_subscribe_position, sunstrokeSubscribeBean.cityName));
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.editSubscribe(sunstrokeSubscribeBean);
            }
        });
        // The captured position stays correct after a removal because removeItem rebinds all rows.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancelSubscribe(sunstrokeSubscribeBean, position);
            }
        });
    }

    @NonNull
    @Override
    public SubscribeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_subscribe, parent, false);
        return new SubscribeViewHolder(view);
    }
    /**
     * A full refresh is used, so every row is rebound and each delete listener gets its new
     * position.
     */
    public void removeItem(int position){
        subscribeList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list by reference and redraws every row.
     */
    public void setSubscribes(List<SunstrokeSubscribeBean.SubScraibeInfo> subscribes) {
        this.subscribeList = subscribes;
        notifyDataSetChanged();
    }
}

/*
 * Shows POI search results in a RecyclerView, with one row per PoiSearchResultBean showing its
 * title and snippet. A check icon appears only when the bean is marked selected. The list
 * reference is held, not copied, and setItems swaps it and redraws every row. A row click hands
 * the whole current list and the row position to the listener registered through
 * setOnItemClickListener, so callers can change selection flags and then call setItems.
 */
package com.dradenix.mjsnowmodule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.mjsnowmodule.R;
import com.dradenix.mjsnowmodule.bean.PoiSearchResultBean;

import java.util.List;

public class PoiSearchResultAdapter extends RecyclerView.Adapter<PoiSearchResultAdapter.PoiSearchResultViewHolder> {
    private List<PoiSearchResultBean> items;
    private PoiResultClickListener clickListener;

    public PoiSearchResultAdapter(List<PoiSearchResultBean> items) {
        this.items = items;
    }

    @Override
    public PoiSearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result,
                parent, false);

        return new PoiSearchResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PoiSearchResultViewHolder holder, int position) {
        // Guards against a position beyond the list; for example, position 5 with 5 items leaves
        // the recycled row showing whatever it last bound.
        if (position < items.size()) {
            holder.bind(items, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows, so the adapter can be built before any results
        // arrive.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(PoiResultClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<PoiSearchResultBean> items) {
        this.items = items;
        // Rebinds all rows, since no difference between the old and new list is computed.
        notifyDataSetChanged();
    }

    class PoiSearchResultViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView snippetView;

        private final ImageView chooseIcon;
        private final RelativeLayout layoutView;

        PoiSearchResultViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_result_title);
            snippetView = itemView.findViewById(R.id.tv_result_snippet);
            chooseIcon = itemView.findViewById(R.id.iv_search_result_choose);
            layoutView = itemView.findViewById(R.id.rl_result_layout);
        }

        /**
         * A new click listener is attached on every bind and replaces the one from the row's
         * previous position, so a recycled row reports its current position.
         */
        private void bind(List<PoiSearchResultBean> items, int position) {
            PoiSearchResultBean bean = items.get(position);
            if (bean != null) {
                titleView.setText(bean.poiItem.getTitle());
                snippetView.setText(bean.poiItem.getSnippet());
                if (bean.selected) {
                    chooseIcon.setVisibility(View.VISIBLE);
                } else {
                    chooseIcon.setVisibility(View.GONE);
                }
            }

            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read when the click happens, not at bind time, so a
                    // listener set after binding still receives clicks.
                    clickListener.onItemClick(items, position);
                }
            });
        }


    }

    public interface PoiResultClickListener {
        void onItemClick(List<PoiSearchResultBean> items, int position);
    }
}

/*
 * RecyclerView adapter that keeps an ordered list of Cell objects and hands view typing, holder
 * creation, binding and detach events to the cell at each position. On a GridLayoutManager it also
 * sets each row's span from the cell's view type.
 */
package com.dradenix.mjweather.me.cell;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CustomRecyclerAdapter extends RecyclerView.Adapter<CustomViewHolder> {

    private ArrayList<Cell> cells = new ArrayList<>();

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position).getViewType();
    }

    /**
     * A null list adds nothing but still calls notifyDataSetChanged.
     */
    public void addCells(ArrayList<Cell> cellList) {
        if (cellList != null) {
            cells.addAll(cellList);
        }
        notifyDataSetChanged();
    }

    /**
     * Sends no change notification, so a clearCells followed by addCells refreshes the list once.
     */
    public void clearCells() {
        cells.clear();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        cells.get(position).bindViewHolder(holder, position);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first cell with a matching type creates the holder, so cells sharing a type must use
        // compatible layouts; a type with no cell throws.
        for (Cell cell : cells) {
            if (cell.getViewType() == viewType) {
                return cell.createViewHolder(parent, viewType);
            }
        }
        throw new RuntimeException("onCreateViewHolder-------viewType error");
    }

    // 视图脱离窗口时通知对应的 cell
    @Override
    public void onViewDetachedFromWindow(CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // getAdapterPosition can be negative or point past a list that has shrunk, so the bounds
        // check avoids an IndexOutOfBoundsException.
        final int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition >= 0 && adapterPosition < cells.size()) {
            cells.get(adapterPosition).onDetached();
        }
    }

    //gridlayoutmanager题头和脚在所有span占用
    //默认 所有item占一个
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is set only when the layout manager present at attach time is a
        // GridLayoutManager.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // These two view types fill the whole row; every other type takes a single
                    // span.
                    if (type == 2147483646 || type == Integer.MAX_VALUE) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }
}

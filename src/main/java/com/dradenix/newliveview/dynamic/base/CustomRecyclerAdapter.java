/*
 * Adapts a list of Cell objects to a RecyclerView, passing view type, holder creation and binding
 * to the cell at each position. Mutators differ in whether they notify: addCell, addCells,
 * removeCell, clear and their aliases call notifyDataSetChanged, while addCellAt, removeCellAt and
 * clearCells do not, so their callers must notify. When attached to a GridLayoutManager it
 * installs a span lookup keyed on view type.
 */
package com.dradenix.newliveview.dynamic.base;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CustomRecyclerAdapter extends RecyclerView.Adapter<CustomViewHolder> {
    private ArrayList<Cell> cells = new ArrayList<>();

    public int getItemCount() {
        return cells.size();
    }

    public int getItemViewType(int position) {
        return cells.get(position).getViewType();
    }

    public void addCellAt(int location, Cell cell) {
        cells.add(location, cell);
    }

    public void addCell(Cell cell) {
        cells.add(cell);
        notifyDataSetChanged();
    }

    public void addCells(ArrayList<Cell> cellList) {
        if (cellList != null) {
            cells.addAll(cellList);
        }
        notifyDataSetChanged();
    }

    public void clearCells() {
        cells.clear();
    }

    public Cell getCell(int index) {
        // An index at or past the end yields null; a negative index still throws from
        // ArrayList.get.
        if (cells != null && index < cells.size()) {
            return cells.get(index);
        } else {
            return null;
        }
    }

    /**
     * Returns the live list, as getCellList also does; changes made through it are not announced
     * to the RecyclerView.
     */
    public ArrayList<Cell> getCells() {
        return cells;
    }

    public void onBindViewHolder(CustomViewHolder holder, int position) {
        cells.get(position).bindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // the two highest view types take the whole row
                    if (type == Integer.MAX_VALUE || type == Integer.MAX_VALUE - 1) {
                        // Example: with span count 3, a cell of type 5 spans 1 column while a cell
                        // of type Integer.MAX_VALUE spans all 3.
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }

                }
            });
        }
    }

    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder comes from the first cell whose view type matches, so cells sharing a type
        // must build compatible holders; a type that no cell reports ends in a RuntimeException.
        for (Cell cell : cells) {
            if (cell.getViewType() == viewType) {
                return cell.createViewHolder(parent, viewType);
            }
        }
        throw new RuntimeException("onCreateViewHolder-------viewType error");
    }

    @Override
    public void onViewDetachedFromWindow(CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The position can be RecyclerView.NO_POSITION (-1) or stale after removals, so it is
        // range-checked before the cell is told it was detached.
        int pos = holder.getAdapterPosition();
        if (pos >= 0 && pos < cells.size()) {
            cells.get(pos).onViewDetached();
        }
    }

    public void removeCellAt(int location) {
        cells.remove(location);
    }

    public void removeCell(Cell cell) {
        // Notification happens only when the cell was present; the match uses equals through
        // ArrayList.remove(Object).
        if (cells.contains(cell)) {
            cells.remove(cell);
            notifyDataSetChanged();
        }

    }

    public void add(Cell cell) {
        addCell(cell);
    }

    public void addData(ArrayList<Cell> cellList) {
        addCells(cellList);
    }

    public void clear() {
        cells.clear();
        notifyDataSetChanged();
    }

    public void clearData() {
        clear();
    }

    public ArrayList<Cell> getCellList() {
        return cells;
    }

    public void notifyCellChanged(Cell cell) {
        int index = cells.indexOf(cell);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }
}

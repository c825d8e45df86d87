/*
 * Lays out a flat list of data items as rows of equal-width cells for a list view: getCount
 * reports rows, and getView builds a new horizontal row with createRow or rebinds a recycled one
 * with bindRow. Subclasses supply items through getDataCount and getCellView, which take data
 * indices rather than row positions. Each real cell's click reports its data index and getItemId
 * to the GridItemClickListener, when one is set.
 */
package com.dradenix.skinshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public abstract class GridViewWithHeaderBaseAdapter extends BaseAdapter {

    private GridItemClickListener itemClickListener;

    private final Context context;

    /**
     * Cells per row; getCount and getView divide by it, so it must stay at least one.
     */
    private int columns;

    public GridViewWithHeaderBaseAdapter(Context context) {
        this.context = context;
        this.columns = 1;
    }

    public interface GridItemClickListener {
        public void onItemClick(View parent, int position, long id);
    }

    private class ListItemClickListener implements View.OnClickListener {

        private final int position;

        public ListItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            dispatchItemClick(v, position);
        }

    }

    /**
     * Cell i of row position holds data index position * columns + i, so with 3 columns row 2
     * holds items 6, 7 and 8.
     */
    private LinearLayout createRow(int position, ViewGroup parent, int columnWidth) {
        LinearLayout convertView = new LinearLayout(context);
        convertView.setOrientation(LinearLayout.HORIZONTAL);

        int layoutId = position;
        View innerView;
        for (int i = 0; i < columns; i++) {
            int dataIndex = layoutId * columns + i;
            if (dataIndex < getDataCount()) {
                innerView = getCellView(dataIndex, null, parent);
                innerView.setVisibility(View.VISIBLE);
                getCellView(dataIndex, innerView, parent).setOnClickListener(new ListItemClickListener(dataIndex));
            } else {
                // Past the last item, an invisible blank view still takes a column's width so the
                // real cells don't stretch.
                innerView = new View(context);
                innerView.setVisibility(View.INVISIBLE);
            }
            convertView.addView(innerView);

            // Width is set after addView, which gives the child default layout params if it had
            // none, so getLayoutParams is not null here.
            ViewGroup.LayoutParams layoutParams = innerView.getLayoutParams();
            layoutParams.width = columnWidth;
            innerView.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    private void dispatchItemClick(View convertView, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(convertView, position, getItemId(position));
        }
    }

    /**
     * Reuses the recycled row's children in place; a missing child becomes a blank, and a child of
     * exactly class View, as the blanks are, is passed to getCellView as null so the subclass
     * builds a real cell.
     */
    private void bindRow(int position, ViewGroup parent, LinearLayout convertView, int columnWidth) {
        for (int i = 0; i < columns; i++) {
            int dataIndex = position * columns + i;
            View innerView = convertView.getChildAt(i);
            if (innerView == null) {
                innerView = new View(context);
                convertView.addView(innerView);
            }
            ViewGroup.LayoutParams layoutParams = innerView.getLayoutParams();
            layoutParams.width = columnWidth;
            innerView.setLayoutParams(layoutParams);
            if (dataIndex < getDataCount()) {
                // The view getCellView returns gets the listener; if it returns a different view,
                // that view replaces the old child in the row.
                View cellView = getCellView(dataIndex, innerView.getClass() == View.class ? null : innerView, parent);
                if (cellView != innerView) {
                    convertView.removeViewAt(i);
                    convertView.addView(cellView, i);
                    ViewGroup.LayoutParams cellParams = cellView.getLayoutParams();
                    cellParams.width = columnWidth;
                    cellView.setLayoutParams(cellParams);
                }
                cellView.setVisibility(View.VISIBLE);
                cellView.setOnClickListener(new ListItemClickListener(dataIndex));
            } else {
                innerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final int getColumns() {
        return columns;
    }

    /**
     * notifyDataSetChanged makes the list recount rows and rebind, since both depend on columns.
     */
    public final void setColumns(int columns) {
        this.columns = columns;
        notifyDataSetChanged();
    }

    public abstract int getDataCount();

    protected abstract View getCellView(int position, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        // Rows are items over columns, rounded up: 7 items in 3 columns gives ceil(2.33) = 3 rows.
        return (int) (Math.ceil(getDataCount() * 1.0f / getColumns()));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Cells split the parent's width evenly, e.g. 1080 px over 3 columns gives 360 px; it
        // stays 0 when parent and convertView are both null.
        int columnWidth = 0;
        if (parent != null) {
            columnWidth = parent.getWidth() / columns;
        } else if (convertView != null) {
            columnWidth = convertView.getWidth() / columns;
        }
        if (convertView == null) {
            convertView = createRow(position, parent, columnWidth);
        } else {
            convertView = (LinearLayout) convertView;
            bindRow(position, parent, (LinearLayout) convertView, columnWidth);
        }

        return convertView;
    }

}

/*
 * Generic ListView adapter base that keeps its rows in a list and builds each row view through a
 * holder from createHolder. A new row inflates the holder's layout, lets the holder find its child
 * views, and stores the holder in the view's tag. A recycled row reuses the holder from that tag.
 * Either way the row is filled through bindData. Subclasses set the number of view types through
 * the constructor.
 */
package com.dradenix.index.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BasedAdapter<T> extends BaseAdapter {
    protected ArrayList<T> items;
    private int viewTypeCount = 1;
    private LayoutInflater inflater;
    public BasedAdapter() {
        items = new ArrayList<>();
    }

    /**
     * 设置实体
     *
     * @param data 数据实体
     */
    public void setItems(List<T> data) {
        updateItems(data, false);
    }

    /**
     * Replaces the rows unless isAppend is true, then tells the list to redraw. A null data list
     * throws from addAll, so callers pass an empty list instead.
     */
    public void updateItems(List<T> data, boolean isAppend) {
        if (!isAppend) {
            items.clear();
        }
        items.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }


    @SuppressWarnings({"rawTypes", "unchecked"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is created lazily from the first parent's context and reused for every
        // later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view;
        BaseHolder viewHolder;
        int itemViewType = getItemViewType(position);
        if (convertView == null) {
            viewHolder = createHolder(itemViewType);
            view = inflater.inflate(viewHolder.getLayoutId(itemViewType), parent, false);
            viewHolder.initViews(view);
            view.setTag(viewHolder);
        } else {
            // A recycled view is expected to carry the holder tagged when it was first inflated.
            // Bind the row through that holder rather than a new one.
            viewHolder = (BaseHolder) convertView.getTag();
            MJLogger.log("WrappedAdapter", "getView: " + itemViewType + " : " + position + ":" + convertView.getHeight());

            view = convertView;
        }
        viewHolder.bindData(getItem(position), position);
        return view;
    }

    protected abstract BaseHolder createHolder(int itemViewType);

    /**
     * viewTypeCount must cover every value getItemViewType returns. The default constructor leaves
     * it at 1.
     */
    public BasedAdapter(int viewTypeCount) {
        this();
        this.viewTypeCount = viewTypeCount;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

}

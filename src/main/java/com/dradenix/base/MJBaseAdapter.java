/*
 * Answers count, item and id from a list of its own, separate from any list a caller passes in;
 * subclasses build rows with mContext and mInflater.
 */
package com.dradenix.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T that subclasses bind in getView.
 */
public abstract class MJBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private final List<T> data = new ArrayList<>();

    public MJBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the items with a copy of the list (null empties it) and refreshes the view.
     */
    public void setData(List<T> list) {
        // The copy is taken before clear, so passing getData() itself keeps the items instead of
        // emptying the source first.
        List<T> items = list != null ? new ArrayList<>(list) : null;
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; changes made through it show only after notifyDataSetChanged.
     */
    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when it moves.
        return position;
    }
}

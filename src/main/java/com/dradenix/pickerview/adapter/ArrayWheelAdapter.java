/*
 * Wheel adapter backed by a caller-supplied list. It treats a null list as empty and any
 * out-of-range index as having no item.
 */
package com.dradenix.pickerview.adapter;

import java.util.List;

/**
 * Wheel items taken from a list; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // A null list counts as zero items instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return items.get(index);
        }
        // Indexes outside 0..count-1 give null, and getItemText then gives an empty string.
        return null;
    }

    @Override
    public String getItemText(int index) {
        T item = getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    public int indexOf(Object o) {
        // Uses the list's equals-based search, so it finds the first equal item, and gives -1 for
        // a null list.
        return items == null ? -1 : items.indexOf(o);
    }
}

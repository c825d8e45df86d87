/*
 * Read-only WheelAdapter over a list of strings held by reference, guarding each lookup against a
 * null list and indexes past the end.
 */
package com.dradenix.sakura.pickcity;

import com.dradenix.pickerview.adapter.WheelAdapter;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

public class SakuraWheelAdapter implements WheelAdapter {
    private List<String> items = new ArrayList<>();

    public SakuraWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public String getItem(int index) {
        // An index past the end gives null here, while getItemText gives "" for the same case.
        if (items != null && items.size() > index) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItemText(int index) {
        if (items == null || index >= items.size()) {
            return "";
        }
        return items.get(index);
    }

    @Override
    public int indexOf(Object o) {
        // Returns 0 when items is null or when indexOf throws (the exception is logged). An
        // element that is not in the list gives -1 from List.indexOf.
        int iResultIndex = 0;
        try {
            if (items != null) {
                iResultIndex = items.indexOf(o);
            }
        } catch (Exception e) {
            MJLogger.e("CityWheelAdapter", e);
        }
        return iResultIndex;
    }
}

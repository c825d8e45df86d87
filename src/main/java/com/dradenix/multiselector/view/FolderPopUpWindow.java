/*
 * Full-width popup holding a white ListView over the caller's adapter. Item taps reach this popup
 * and are passed on unchanged to its own listener, and setSelection scrolls the list to a folder.
 */
package com.dradenix.multiselector.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down list of the gallery's folders shown under the picker's title; a tap on a folder is
 * handed to the listener.
 */
public class FolderPopUpWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private final ListView listView;
    private OnItemClickListener onItemClickListener;

    public FolderPopUpWindow(Context context, BaseAdapter adapter) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and touchable outside, with a transparent background drawable, so a tap
        // outside or the back key dismisses the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Only scrolls the list to that position; it does not mark a folder as chosen or tap it.
     */
    public void setSelection(int selection) {
        listView.setSelection(selection);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With no listener set, a tap is ignored; this method does not dismiss the popup in either
        // case.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(adapterView, view, position, id);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}

/*
 * Shows a dialog holding a tappable list of strings. The Builder gathers the items, a click
 * listener, a selected index and a flag for showing the selection. setupContent reads these back
 * through getBuilder to fill the list view and wire its clicks. A tap passes the dialog and the
 * tapped position to the listener, then dismisses the dialog when autoDismiss is set.
 */
package com.dradenix.dialog.control;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.adapter.MJDialogListAdapter;
import com.dradenix.dialog.type.ETypeDialog;
import com.dradenix.widget.R;

import java.util.List;

/**
 * 列表对话框
 */

public class MJDialogListControl extends AbsDialogControl<MJDialogListControl.Builder> {

    /**
     * Stays null when the builder has no items, since setupContent only looks it up for a
     * non-empty array.
     */
    protected ListView listView;

    public MJDialogListControl(Builder builder){
        super(builder);
    }

    public static class Builder extends MJDialogDefaultControl.Builder {
        protected String[] items = null;
        protected DialogInterface.OnClickListener itemClickListener = null;
        /**
         * Handed as is to the list adapter; it stays -1 unless setSelectedIndex is called.
         */
        protected int selectedIndex = -1;
        protected boolean showSelection = true;

        public Builder(@NonNull Context context) {
            super(context, ETypeDialog.LIST);
        }

        /**
         * setItems, setItemsRes and setItemsList each overwrite both the items and the listener,
         * so the last call wins.
         */
        public Builder setItems(String[] items,
                                DialogInterface.OnClickListener itemClickListener) {
            this.items = items;
            this.itemClickListener = itemClickListener;
            return this;
        }

        public Builder setSelectedIndex(int index) {
            this.selectedIndex = index;
            return this;
        }

        public Builder hideSelection() {
            this.showSelection = false;
            return this;
        }

        public Builder setItemsRes(@ArrayRes int selectionArray, DialogInterface.OnClickListener itemClickListener) {
            setItems(context.getResources().getStringArray(selectionArray), itemClickListener);
            return this;
        }

        /**
         * Copies the list into a new array in the same order, so later changes to the list don't
         * reach the dialog; a null list throws.
         */
        public Builder setItemsList(List<String> selections, DialogInterface.OnClickListener itemClickListener) {
            String[] items = new String[selections.size()];
            for (int i = 0; i < selections.size(); i++) {
                items[i] = selections.get(i);
            }
            this.items = items;
            this.itemClickListener = itemClickListener;
            return this;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.mj_dialog_list;
    }

    @Override
    protected void setupContent(final MJDialog dialog, View contentView) {
        // With a null or empty array nothing is bound and no click handling is installed.
        if(getBuilder().items != null && getBuilder().items.length > 0){
            listView = (ListView) contentView.findViewById(R.id.mj_dialog_list);
            MJDialogListAdapter adapter = new MJDialogListAdapter(contentView.getContext(), getBuilder().items, getBuilder().selectedIndex, getBuilder().showSelection);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without a listener a tap does nothing, and autoDismiss is not checked
                    // either, so the dialog stays open.
                    if(getBuilder().itemClickListener != null){
                        getBuilder().itemClickListener.onClick(dialog, position);
                        if(getBuilder().autoDismiss) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    }

}

/*
 * ArrayAdapter that shows each item's toString text next to a radio button that is checked only at
 * the selected position. Row views are reused through a holder stored in the view tag, and the
 * radio can be hidden for plain lists.
 */
package com.dradenix.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dradenix.widget.R;

public class MJDialogListAdapter<T> extends ArrayAdapter<T> {
    private static final int layoutRes = R.layout.mj_dialog_list_item;
    /**
     * -1 matches no position, so no row is checked.
     */
    private int selectedPosition = -1;
    private boolean showRadio = true;

    public MJDialogListAdapter(Context context, T[] objects, int selectedIndex) {
        super(context, layoutRes, objects);
        selectedPosition = selectedIndex;
    }

    public MJDialogListAdapter(Context context, T[] objects, int selectedIndex, boolean showRadio) {
        this(context,objects,selectedIndex);
        this.showRadio = showRadio;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHolder holder;
        // A missing tag is treated like a new view, so the holder is always available for the
        // lookups below.
        if(convertView == null || convertView.getTag() == null){
            // Inflated without a parent, so the layout's root layout parameters are not applied.
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes,null);
            holder = new ListHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mj_dialog_list_text);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.mj_dialog_list_radio);
            convertView.setTag(holder);
        }else{
            holder = (ListHolder) convertView.getTag();
        }
        T item = getItem(position);
        holder.textView.setText(item.toString());
        // Both properties are set for every row, because a reused view may still carry another
        // row's state.
        holder.radioButton.setChecked(selectedPosition == position);
        holder.radioButton.setVisibility(showRadio?View.VISIBLE:View.GONE);
        return convertView;
    }

    public class ListHolder {
        public TextView textView;
        public RadioButton radioButton;
    }
}

/*
 * Cell showing one text line with a running number taken from its list position.
 */
package com.dradenix.mjweather.me.cell;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.mjweather.R;

public class CloseAccountCell extends BaseCell<String>{

    public CloseAccountCell(String info) {
        super(info);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_close_account_hint_info,parent,false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder viewHolder, int position) {
        TextView num = (TextView) viewHolder.getViewById(R.id.tv_num);
        TextView info = (TextView) viewHolder.getViewById(R.id.tv_info);
        // Position is zero-based, so the cell at position 0 shows "1".
        num.setText(Integer.toString(position + 1));
        info.setText(data);
    }
}

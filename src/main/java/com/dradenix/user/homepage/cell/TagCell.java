/*
 * Shows the tag_list of an Information item as a wrapped row of small TextViews inside a
 * FlowLayout, each prefixed with '#'. The text views are built in code during binding, one per
 * tag, rather than inflated.
 */
package com.dradenix.user.homepage.cell;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.Information;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.homepage.view.FlowLayout;

public class TagCell extends BaseCell<Information> {
    public TagCell(Information data) {
        super(data);
    }

    @Override
    public int getViewType() {
        // Type code the adapter reads; the other cells here use 1 and Integer.MAX_VALUE - 1.
        return 2;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_picture_tag, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        if(data != null && data.tag_list != null){
            FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.flowLayout);
            // Holders are reused, so the previous binding's tags are removed first; otherwise tags
            // would pile up with every bind.
            flowLayout.removeAllViews();
            for(String tag : data.tag_list){
                ViewGroup.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView view = new TextView(holder.getContext());
                // Padding is 5dp left and right and 3dp top and bottom, converted to pixels for
                // the current device.
                view.setPadding(DeviceTool.dpToPx(5), DeviceTool.dpToPx(3), DeviceTool.dpToPx(5), DeviceTool.dpToPx(3));
                view.setLayoutParams(lp);
                // A tag "rain" is shown as "#rain".
                view.setText("#" + tag);
                view.setTextColor(Color.parseColor("#666666"));
                // The size is given in dip units, so it does not follow the user's font scale
                // setting.
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                flowLayout.addView(view);
            }
        }
    }
}

/*
 * Renders each WeatherIconModel as a WeatherCorrectIconView, reusing a recycled view when one is
 * passed in. Each bind sets the icon, the name text and the checked state. Clicks are forwarded to
 * the item's own clickListener along with its position. In editable mode, unselected items are
 * drawn grayscale.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dradenix.mjweather.weathercorrect.model.WeatherIconModel;
import com.dradenix.tool.DeviceTool;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<WeatherIconModel> {

    private boolean editable;

    @SuppressLint("ResourceType")
    public ItemAdapter(Context context, List<WeatherIconModel> resource) {
        // getView below builds its own row views, so it never inflates this layout id.
        super(context, 1, resource);
    }

    public void setEditable(boolean editable){
        this.editable = editable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new WeatherCorrectIconView(getContext());
        }
        WeatherCorrectIconView iconView = (WeatherCorrectIconView) convertView;
        iconView.setImageResource(getItem(position).iconRes);
        iconView.setText(DeviceTool.getString(getItem(position).nameRes));
        iconView.setCheckedImmediately(getItem(position).selected);
        // Set again on every bind so that a recycled view calls the listener of the item now at
        // this position, not its earlier one.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ItemAdapter.this.getItem(position).clickListener != null){
                    ItemAdapter.this.getItem(position).clickListener.onClick(position,view);
                }
            }
        });
        // Grayscale applies only when editable is on and the item is not selected; selected items,
        // and all items when not editable, keep full color.
        iconView.setGrayscale(editable&& !getItem(position).selected);
        return convertView;
    }
}

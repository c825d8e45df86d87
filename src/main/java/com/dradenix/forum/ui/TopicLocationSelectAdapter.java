/*
 * Binds each city's name into a row for the location picker.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.areamanagement.entity.ProvinceCityInfo;
import com.dradenix.forum.R;
import com.dradenix.forum.base.WrapAdapter;

import java.util.ArrayList;

/**
 * Rows of the location choices for a new topic: "don't show", "other city", then the user's cities.
 */
public class TopicLocationSelectAdapter extends WrapAdapter<ProvinceCityInfo.City> {

    public TopicLocationSelectAdapter(Context context, ArrayList<ProvinceCityInfo.City> cities) {
        super(context, cities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is recycled; the text view is looked up on every
            // bind, as there is no holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_location, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_location_name)).setText(items.get(position).name);
        return convertView;
    }
}

/*
 * Builds custom map info windows, choosing the layout from the marker title. A title containing
 * "#" gets the feed window, filled from the two title parts and the snippet. A title containing
 * the add-your-feed string gets a prompt layout with no data bound. Any other title, or a null
 * one, yields no custom window.
 */
package com.dradenix.mjweather.shorttimedetail.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.dradenix.mjweather.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;

public class FeedInfoAdapter implements AMap.InfoWindowAdapter {

    void bindFeedWindow(String title, String des, View view) {

        TextView subTitle = (TextView) view.findViewById(R.id.source_desc);
        TextView correctTitle = (TextView) view.findViewById(R.id.correct_desc);
        TextView correctDesc = (TextView) view.findViewById(R.id.correct_info);
        if (!TextUtils.isEmpty(title)) {
            // The limit -1 keeps trailing empty parts, so "Rain#" gives ["Rain", ""]; infos[1]
            // needs at least one "#", which getInfoWindow checks before calling.
            String[] infos = title.split("#", -1);
            subTitle.setText(infos[0]);
            correctTitle.setText(infos[1]);
        }
        correctDesc.setText(des);
    }

    @Override
    public View getInfoWindow(@NonNull Marker marker) {

        View infowindow = null;
        if (marker.getTitle() == null) {
            return null;
        }

        // Checked first, so a title holding both "#" and the add-your-feed text gets the feed
        // window.
        if (marker.getTitle().contains("#")) {

            // Inflated without a parent, using the application context.
            infowindow = LayoutInflater.from(AppDelegate.getAppContext()).inflate(R.layout.short_feed_normal_window, null);
            bindFeedWindow(marker.getTitle(), marker.getSnippet(), infowindow);

        } else if (marker.getTitle().contains(DeviceTool.getString(R.string.add_your_feed))) {

            infowindow = LayoutInflater.from(AppDelegate.getAppContext()).inflate(R.layout.short_feed_no_feed, null);

        }

        return infowindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}

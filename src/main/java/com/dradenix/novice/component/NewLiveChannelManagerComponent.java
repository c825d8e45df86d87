/*
 * Inflates the channel manager guide layout and fills its tv_text label with the string resource
 * given to the constructor.
 */
package com.dradenix.novice.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;

public class NewLiveChannelManagerComponent implements Component {

    private int textRes;

    public NewLiveChannelManagerComponent(int textRes) {
        this.textRes = textRes;
    }

    @Override
    public View createView(LayoutInflater inflater) {

        View rootView = inflater.inflate(R.layout.layout_tab_new_live_channel_manager, null);
        TextView tvText = (TextView) rootView.findViewById(R.id.tv_text);
        // setText(int) treats textRes as a resource id, so an id of zero or an unknown id makes
        // the resource lookup throw.
        tvText.setText(textRes);

        return rootView;
    }
}

/*
 * Inflates the nearby live guide layout without a parent and returns it unchanged, adding no
 * positioning or text.
 */
package com.dradenix.novice.component;

import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;

public class NewLiveNearLiveComponent implements Component {
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_tab_new_live_nearlive, null);
    }
}

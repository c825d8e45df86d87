/*
 * Checks that WrapContentListView measures to the total height of its rows even when its parent
 * offers less. Five rows of 50 px with no divider give 5 x 50 = 250 px, although the list asks for
 * wrap content inside a frame only 100 px high.
 */
package com.dradenix.listview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WrapContentListViewTest {

    @Test
    public void growsToHoldEveryRowWhateverRoomItIsGiven() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WrapContentListView list = new WrapContentListView(activity, null);
        // With a divider, the four gaps between the five rows would add to the total; zero keeps
        // it at 250.
        list.setDividerHeight(0);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[]{"花粉", "尘螨", "霉菌", "柳絮", "杨絮"}) {
            @Override
            public View getView(int position, View reused, ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                // Fixed 50 px rows make the total independent of text size and font.
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                row.setText(getItem(position));
                return row;
            }
        });
        FrameLayout box = new FrameLayout(activity);
        box.addView(list, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(box, new ViewGroup.LayoutParams(200, 100));
        // Idling runs the pending layout pass that sets the measured height.
        ShadowLooper.idleMainLooper();
        assertEquals(250, list.getMeasuredHeight());
    }
}

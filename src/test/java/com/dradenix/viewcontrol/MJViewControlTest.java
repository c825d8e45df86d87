/*
 * Checks the life cycle of a card built on MJViewControl. TipCard supplies a layout id and three
 * hooks, and the test drives createView and fillData on it inside a plain LinearLayout. TipCard
 * records in calls each hook that logs itself. That lets the test tell that inflation ran once,
 * and that null data reached onBindDataNull and not the text binding.
 */
package com.dradenix.viewcontrol;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MJViewControlTest {

    /** A card as the screens write them: its layout, its views found once, its data bound. */
    private static class TipCard extends MJViewControl<String> {
        /**
         * Hook names in the order they ran. onBindViewData adds nothing here, so the expected list
         * holds only the creation and the null-data entries.
         */
        final List<String> calls = new ArrayList<>();
        TextView message;

        TipCard(Context context) {
            super(context);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.tipview_layout_common;
        }

        @Override
        protected void onCreatedView(View view) {
            calls.add("created");
            message = view.findViewById(R.id.text_view_message);
        }

        @Override
        protected void onBindViewData(String data) {
            // The text is set only when updateViewStatusByData returns true for the data;
            // otherwise the TextView keeps whatever it showed before.
            if (updateViewStatusByData(data)) {
                message.setText(data);
            }
        }

        @Override
        protected void onBindDataNull() {
            calls.add("no data");
            hideView();
        }
    }

    @Test
    public void aCardIsInflatedOnceAndShowsItsDataOrHidesWithout() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout screen = new LinearLayout(activity);
        TipCard card = new TipCard(activity);
        View view = card.createView();
        // A second createView must hand back the very same view, and calls later holds a single
        // "created", so onCreatedView ran only once.
        assertSame(view, card.createView());
        screen.addView(view);

        card.fillData("空气良");
        assertEquals("空气良", card.message.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());

        // no data keeps the last data and hides the card
        card.fillData(null);
        assertEquals("空气良", card.getData());
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(java.util.Arrays.asList("created", "no data"), card.calls);
    }
}

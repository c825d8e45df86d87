/*
 * Checks how NestedScrollLinearLayout divides a vertical nested pre-scroll between its header and
 * a child list. A 300 px header sits over a 1000 px list in a 500 × 1000 layout, and each call to
 * onNestedPreScroll feeds one scroll step. The test asserts how much of each step the layout
 * consumes, its scrollY afterwards, and the isInArea values that its OnScrollAreaChangeListener
 * reports.
 */
package com.dradenix;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NestedScrollLinearLayoutTest {

    @Test
    public void headerScrollsAwayBeforeTheListAndBackOnlyWhenTheListIsAtItsTop() {
        NestedScrollLinearLayout layout = new NestedScrollLinearLayout(RuntimeEnvironment.getApplication());
        View header = new View(layout.getContext());
        View list = new View(layout.getContext());
        layout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
        // Measure and layout must run first, so that the header has its 300 px height before any
        // scroll is fed.
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 500, 1000);
        final List<Boolean> changes = new ArrayList<>();
        layout.setOnScrollAreaChangeListener(new NestedScrollLinearLayout.OnScrollAreaChangeListener() {
            @Override
            public void onScrollAreaChanged(boolean isInArea) {
                changes.add(isInArea);
            }
        });

        int[] consumed = new int[2];
        // A 200 px upward step lies within the 300 px header, so the layout takes all of it, and
        // scrollY goes from 0 to 200 with no area change yet.
        layout.onNestedPreScroll(list, 0, 200, consumed);
        assertEquals(200, consumed[1]);
        assertEquals(200, layout.getScrollY());
        assertEquals(0, changes.size());

        // Scrolling on past the header stops at its height and leaves the scroll area.
        layout.onNestedPreScroll(list, 0, 250, consumed);
        assertEquals(300, layout.getScrollY());
        assertEquals(Boolean.FALSE, changes.get(0));

        // Once the header is gone, the list scrolls by itself.
        consumed = new int[2];
        // At scrollY 300 the header is fully gone, so the layout consumes none of the step and
        // leaves it to the list.
        layout.onNestedPreScroll(list, 0, 50, consumed);
        assertEquals(0, consumed[1]);

        // Scrolling down with the list at its top brings the header back.
        layout.onNestedPreScroll(list, 0, -100, consumed);
        assertEquals(200, layout.getScrollY());
        assertEquals(Boolean.TRUE, changes.get(1));
    }
}

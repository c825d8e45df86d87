/*
 * Checks BadgeView attached to a target TextView, the second child of a row that is the activity's
 * content. badgeOn attaches a badge to the target and binds it to one badge type. Counts stored
 * through BadgeUtil for that type then drive the badge's text and visibility, while counts for
 * other types leave it alone. The tests cover the number cap, dot values, the dot style, a chosen
 * hide visibility, and the wrapping of a target whose parent is not a FrameLayout.
 */
package com.dradenix.badge;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewTest {

    private Activity activity;
    private LinearLayout row;
    private TextView target;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        row = new LinearLayout(activity);
        // A first child puts the target at index 1, so the wrap test can check that the frame
        // takes the target's place.
        row.addView(new TextView(activity));
        target = new TextView(activity);
        row.addView(target);
        activity.setContentView(row);
    }

    /**
     * Binding the type reads the count already stored, as the first test shows by storing 3 before
     * the badge exists.
     */
    private BadgeView badgeOn(BadgeEvent.TYPE type) {
        BadgeView badge = new BadgeView(activity);
        badge.setTargetView(target);
        badge.setBadgeType(type);
        return badge;
    }

    @Test
    public void boundBadgeShowsTheStoredCountAndFollowsItsChanges() {
        BadgeUtil.setBadgeNum(activity, BadgeEvent.TYPE.MESSAGE_NUM_FORUM, 3);
        BadgeView badge = badgeOn(BadgeEvent.TYPE.MESSAGE_NUM_FORUM);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        BadgeUtil.setBadgeNum(activity, BadgeEvent.TYPE.MESSAGE_NUM_FEED, 7);
        // A count stored for another type leaves the text at 3.
        assertEquals("3", badge.getText().toString());
        BadgeUtil.setBadgeNum(activity, BadgeEvent.TYPE.MESSAGE_NUM_FORUM, 120);
        // A count of 120 is shown as 99+.
        assertEquals("99+", badge.getText().toString());
        BadgeUtil.setBadgeNum(activity, BadgeEvent.TYPE.MESSAGE_NUM_FORUM, 0);
        // Zero hides the badge with GONE, the hide visibility used when none is set.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void dotValuesAndTheDotStyleShowADotWithoutNumber() {
        BadgeView badge = badgeOn(BadgeEvent.TYPE.MESSAGE_FEED_BACK);
        // BADGE_DOT shows the badge with empty text.
        BadgeUtil.setBadgeNum(activity, BadgeEvent.TYPE.MESSAGE_FEED_BACK, BadgeUtil.BADGE_DOT);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("", badge.getText().toString());

        // In the dot style, even a real count of 5 shows as an empty dot.
        badge.setBadgeStyle(BadgeView.STYLE_DOT);
        BadgeUtil.setBadgeNum(activity, BadgeEvent.TYPE.MESSAGE_FEED_BACK, 5);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("", badge.getText().toString());

        // With INVISIBLE as the hide visibility, a count of -1 hides the badge that way instead of
        // with GONE.
        badge.setHideVisibility(View.INVISIBLE);
        BadgeUtil.setBadgeNum(activity, BadgeEvent.TYPE.MESSAGE_FEED_BACK, -1);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void targetOutsideAFrameIsWrappedInOneThatHoldsTheBadge() {
        BadgeView badge = badgeOn(BadgeEvent.TYPE.MESSAGE_MINE);
        // The target's new parent is a FrameLayout placed in the row at the target's old index 1,
        // and the badge sits inside that same frame.
        FrameLayout frame = (FrameLayout) target.getParent();
        assertSame(row, frame.getParent());
        assertEquals(1, row.indexOfChild(frame));
        assertSame(frame, badge.getParent());
    }
}

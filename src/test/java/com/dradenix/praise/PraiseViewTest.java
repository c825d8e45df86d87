/*
 * Checks that PraiseView, once liked and given a new count, reports itself as praised, shows the
 * count text and shows its word only briefly. The view is built in code with no attributes and
 * placed as the activity's content. Moving the main looper clock by 500 ms lets the word's hiding
 * run.
 */
package com.dradenix.praise;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradenix.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PraiseViewTest {

    @Test
    public void aLikeMarksTheViewShowsItsWordBrieflyAndTheNewCount() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Built with null attributes, so the view falls back to its defaults.
        PraiseView praise = new PraiseView(activity, null);
        activity.setContentView(praise);
        assertFalse(praise.isPraised());

        // as a feed detail screen answers a like that the server took
        praise.animatePraise();
        praise.setPraiseNum(13);
        assertTrue(praise.isPraised());
        // The count is shown as the number followed by a suffix.
        assertEquals("13 人", ((TextView) praise.findViewById(R.id.tv_praise_num)).getText().toString());
        assertEquals(View.VISIBLE, praise.findViewById(R.id.tv_praise).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // INVISIBLE rather than GONE, so the word still keeps its space in the layout.
        assertEquals(View.INVISIBLE, praise.findViewById(R.id.tv_praise).getVisibility());
    }
}

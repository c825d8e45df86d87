package com.dradenix.mjsnowmodule;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dradenix.ScreenText;
import com.dradenix.member.MemberOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The snow entry screen against the server stand-in: it asks the stand-in whether the user's place
 * is subscribed, and a user without membership who taps subscribe is offered membership.
 */
@RunWith(RobolectricTestRunner.class)
public class SnowScreensTest {

    @Before
    public void setUp() throws Exception {
        ScreenText.network();
    }

    @Test
    public void theEntryOffersSubscribingAndMembershipToAUserWithoutIt() throws Exception {
        Activity activity = Robolectric.buildActivity(SnowEntryActivity.class).setup().get();
        String add = activity.getString(R.string.entry_add_push);
        ScreenText.await(activity, add);
        TextView push = activity.findViewById(R.id.tv_snow_push);
        assertEquals(add, push.getText().toString());
        push.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MemberOrderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

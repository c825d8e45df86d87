/*
 * Runs the tutorial activity to its last page and checks that the finish button opens the home
 * screen only when the agreement box is ticked. It also checks that UserGuidePrefence records the
 * tutorial as shown, so that a second launch is no longer a first run. MJRouter must be
 * initialised first because the home screen is opened by route.
 */
package com.dradenix.novice.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.novice.R;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.router.MJRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tutorial: its last page leaves for the home screen only with the agreement ticked, and is
 * remembered as shown.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void lastPageOpensTheHomeScreenOnceAgreedAndIsRemembered() throws Exception {
        // The button opens the home screen through the router, so the router needs the application
        // before the click.
        MJRouter.init(RuntimeEnvironment.getApplication());
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Each Robolectric test starts with empty preferences, so the first launch counts as a
        // first run.
        assertTrue(activity.isFirstRun());
        ViewPager pager = activity.findViewById(R.id.vp_tutorial);
        // Index 2 is treated as the last page; false jumps there without a smooth scroll, and the
        // idle that follows lets the page settle.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        CheckBox agree = activity.findViewById(R.id.iv_agree_select);
        agree.setChecked(false);
        activity.findViewById(R.id.iv_btn1).performClick();
        // With the box unticked, the click neither starts an activity nor sets the shown flag.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new UserGuidePrefence().isTutorialShow());

        agree.setChecked(true);
        // The buttons drop a second tap within half a second.
        Thread.sleep(600);
        activity.findViewById(R.id.iv_btn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The home screen is matched by class-name string because it is reached through a route.
        assertEquals("com.dradenix.mjweather.MainActivity", started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(new UserGuidePrefence().isTutorialShow());
        assertTrue(new UserGuidePrefence().isTutorialAgreeShow());

        TutorialActivity again = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // The flags stored by the earlier click make a new instance report that it is not a first
        // run.
        assertFalse(again.isFirstRun());
    }
}

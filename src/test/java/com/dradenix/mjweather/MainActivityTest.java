/*
 * Robolectric tests of MainActivity's home screen: each test builds the activity, runs the main
 * looper, ends the splash through processPermission, then checks the tab host and the tab
 * fragments that MainFragment holds. The helpers start, endSplash, tabHost and mainFragment are
 * called in that order, and each one reads the activity that start returned.
 */
package com.dradenix.mjweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradenix.base.MJFragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        // setup() takes the activity through create, start, resume and visible; idling the main
        // looper afterwards runs the work those steps posted, so the splash fragment is in place
        // before a test looks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private MainFragment mainFragment(MainActivity activity) {
        // MainFragment is found by the tag that MainActivity declares, so the cast holds only
        // while that tag names a MainFragment.
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAIN_FRAGMENT);
    }

    private MJFragmentTabHost tabHost(MainActivity activity) {
        return activity.findViewById(android.R.id.tabhost);
    }

    private void endSplash(MainActivity activity) {
        // The tests depend on this call removing the splash fragment:
        // backIsIgnoredWhileTheSplashShows checks the fragment before and after it.
        activity.processPermission(new PermissionChangeEvent(null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsTheTabsInOrderWithTheWeatherTabFirst() {
        MainActivity activity = start();
        endSplash(activity);

        MJFragmentTabHost tabs = tabHost(activity);
        // The tab count must equal the number of TAB_TYPE constants, and the loop below finds each
        // tab at its constant's ordinal, so the enum's declaration order is the on-screen order of
        // the tabs.
        assertEquals(TAB_TYPE.values().length, tabs.getTabWidget().getTabCount());
        for (TAB_TYPE type : TAB_TYPE.values()) {
            TextView title = tabs.getTabWidget().getChildTabViewAt(type.ordinal()).findViewById(R.id.main_tab_tv);
            assertEquals(activity.getString(type.mTextID), title.getText().toString());
        }
        // The tab host's current tag and MainFragment's own record must both name the weather tab,
        // so the two cannot drift apart.
        assertEquals(TAB_TYPE.WEATHER_TAB.mTabID, tabs.getCurrentTabTag());
        assertEquals(TAB_TYPE.WEATHER_TAB, mainFragment(activity).getCurrentTab());
    }

    @Test
    public void tappingATabShowsThatTabsFragment() {
        MainActivity activity = start();
        endSplash(activity);
        MJFragmentTabHost tabs = tabHost(activity);

        tabs.getTabWidget().getChildTabViewAt(TAB_TYPE.ME_TAB.ordinal()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Each tab's fragment is a child of MainFragment, tagged with its mTabID, and its class
        // must be the one that TAB_TYPE gives for the tab.
        Fragment me = mainFragment(activity).getChildFragmentManager().findFragmentByTag(TAB_TYPE.ME_TAB.mTabID);
        assertNotNull(me);
        assertEquals(TAB_TYPE.ME_TAB.getFragmentClz(), me.getClass());
        assertTrue(me.isVisible());
        assertEquals(TAB_TYPE.ME_TAB, mainFragment(activity).getCurrentTab());
        Fragment weather = mainFragment(activity).getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
        // The weather fragment may have been removed or only hidden; either passes, and only a
        // visible one fails.
        assertFalse(weather != null && weather.isVisible());
    }

    @Test
    public void backIsIgnoredWhileTheSplashShows() {
        MainActivity activity = start();

        // The splash has not been ended yet, so back must neither finish the activity nor take the
        // splash fragment away.
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("splash_fragment"));
        endSplash(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("splash_fragment"));
    }
}

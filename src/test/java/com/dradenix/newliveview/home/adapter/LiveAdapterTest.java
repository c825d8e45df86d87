/*
 * Drives MainActivity under Robolectric with StubServer answering, then checks the live tab's home
 * list. setUp grants network permissions, starts StubServer, clears remembered cities, marks the
 * tutorial as agreed, builds the activity, opens the live tab and waits until the list has items.
 * The helpers all work on the shared list field: row waits for a row type to appear, scrolls to
 * its first position, forces a fixed layout so that row's holder exists, and gathers the visible
 * texts through collect, while tap and find click a labelled TextView in such a row. Every wait
 * drains the main looper between polls, so answers delivered to the main looper get handled.
 */
package com.dradenix.newliveview.home.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJFragmentTabHost;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.PermissionChangeEvent;
import com.dradenix.mjweather.TAB_TYPE;
import com.dradenix.http.snsforum.entity.ITextPicture;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.ScreenText;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.scrollview.ScrollerControl;
import com.dradenix.stub.StubServer;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The live tab of the main screen: the photo home from the stand-in, whose hot cities and
 * photography videos each change to the next batch on "换一换".
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAdapterTest {
    /**
     * Set in setUp; the tab host and list come from it, and its shadow records the activities it
     * starts.
     */
    private MainActivity activity;
    /**
     * Tab views are picked by the ordinal of a TAB_TYPE value, so the tab widget's children must
     * follow that enum's order.
     */
    private MJFragmentTabHost tabs;
    /**
     * Reassigned after the tab is shown again, so the helpers read the list that is on screen now.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Granted before the activity is built, so its first requests already have network
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // a new user: no city kept by an earlier test, whose weather page would hold a list of the same id
        ScreenText.forgetCities();
        // the user agreed at the first start; the ads (which the hot cities wait for) are asked only after that
        new DefaultPrefer().setTutorialAgreeShown();
        // setup() takes the activity through create, start, resume and visible in one call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Delivers a permission change event carrying null, then drains the looper so the work it
        // posted runs before the tab switch.
        activity.processPermission(new PermissionChangeEvent(null));
        shadowOf(Looper.getMainLooper()).idle();
        tabs = activity.findViewById(android.R.id.tabhost);
        // The RecyclerView is looked up only after this click shows the live tab.
        tabs.getTabWidget().getChildTabViewAt(TAB_TYPE.LIVE_VIEW_TAB.ordinal()).performClick();
        list = activity.findViewById(R.id.id_recyclerview);
        // setUp does not fail if no item comes within the bound; a later assertion or null holder
        // does.
        await(() -> list.getAdapter().getItemCount() > 0);
    }

    /**
     * Polls done at most 1000 times, sleeping 10 ms and draining the main looper each time, so
     * about 10 seconds in all. It returns silently on timeout and leaves the failure to the
     * caller's assertions. done is checked before each sleep, so a condition that is already true
     * costs no wait.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the home's first row of the given type, scrolled into view. */
    private List<String> row(int type) throws Exception {
        // the home's rows arrive one answer after another
        await(() -> {
            // Any position whose view type matches ends the wait.
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                if (list.getAdapter().getItemViewType(p) == type) {
                    return true;
                }
            }
            return false;
        });
        // This scan stops inside the list only because the wait above found the type.
        int position = 0;
        while (list.getAdapter().getItemViewType(position) != type) {
            position++;
        }
        // Scrolling alone is not enough here; the explicit measure and layout at exactly 320 by
        // 2000 pixels make the list bind holders for the positions now in view.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        List<String> texts = new ArrayList<>();
        // findViewHolderForAdapterPosition gives null for a row that was not laid out, and then
        // this line throws.
        collect(list.findViewHolderForAdapterPosition(position).itemView, texts);
        return texts;
    }

    /**
     * Walks depth first in child order, and a view that is not VISIBLE is skipped with its whole
     * subtree. A non-empty TextView text and an ITextPicture tag's title are both added, so one
     * view can add two entries, and duplicates are kept.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // the tiles draw their titles themselves
        if (view.getTag() instanceof ITextPicture) {
            texts.add(((ITextPicture) view.getTag()).title());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Clicks the first TextView whose text equals label in the first row of the type. The row must
     * already be laid out, for example by row, or the holder lookup gives null. If no TextView
     * matches, find returns null and the click throws.
     */
    private void tap(int type, String label) {
        int position = 0;
        while (list.getAdapter().getItemViewType(position) != type) {
            position++;
        }
        View found = find(list.findViewHolderForAdapterPosition(position).itemView, label);
        found.performClick();
    }

    /**
     * Returns the first exact whole-text match in depth-first child order, or null.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition makes a leaf view skip the loop and return
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theTabShowsThePhotoHomeOfTheStandIn() throws Exception {
        // Each row call waits for and lays out its own row type, so the checks follow the order in
        // which the home's answers arrive.
        assertTrue(row(LiveAdapter.ItemViewType.DAY_PERFECT).contains("云层很低"));
        // Checks the first four category names in order; subList throws if fewer than four texts
        // were collected.
        assertEquals(Arrays.asList("热门推荐", "天空", "日落", "雪景"), row(LiveAdapter.ItemViewType.CATEGORY).subList(0, 4));
        assertTrue(row(LiveAdapter.ItemViewType.HOT_CITY).contains("上海"));
        assertTrue(row(LiveAdapter.ItemViewType.PHOTOGRAPHY_VEDIO).contains("台风过境前的海面"));
        assertEquals("上海·陆家嘴", row(LiveAdapter.ItemViewType.WORLD_PICTURE_LOCATION).get(0));
    }

    @Test
    public void theCategoryStripUnderlinesTheChosenCategory() throws Exception {
        row(LiveAdapter.ItemViewType.CATEGORY);
        int position = 0;
        while (list.getAdapter().getItemViewType(position) != LiveAdapter.ItemViewType.CATEGORY) {
            position++;
        }
        View strip = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.view_indicator);
        // the bar that marks the chosen category lies under the row of their names, inside the strip
        android.graphics.Rect bar = new android.graphics.Rect();
        assertTrue(ScreenText.find(strip, ScrollerControl.class).getGlobalVisibleRect(bar) && bar.height() > 0);
    }

    @Test
    public void changeShowsTheNextHotCitiesAndVideos() throws Exception {
        // Lays out the hot-city row first so that tap finds its holder.
        row(LiveAdapter.ItemViewType.HOT_CITY);
        tap(LiveAdapter.ItemViewType.HOT_CITY, "换一换");
        // row lays the list out again on every poll, so the new batch is read from freshly bound
        // views.
        await(() -> row(LiveAdapter.ItemViewType.HOT_CITY).contains("北京"));
        assertFalse(row(LiveAdapter.ItemViewType.HOT_CITY).contains("上海"));

        // The videos' change button sits in the PHOTOGRAPHY_VEDIO_PAGER row, while the titles are
        // read from PHOTOGRAPHY_VEDIO rows.
        row(LiveAdapter.ItemViewType.PHOTOGRAPHY_VEDIO_PAGER);
        tap(LiveAdapter.ItemViewType.PHOTOGRAPHY_VEDIO_PAGER, "换一换");
        await(() -> row(LiveAdapter.ItemViewType.PHOTOGRAPHY_VEDIO).contains("第一场雪落在屋檐上"));
        List<String> videos = row(LiveAdapter.ItemViewType.PHOTOGRAPHY_VEDIO);
        assertTrue(videos.contains("第一场雪落在屋檐上"));
        assertFalse(videos.contains("台风过境前的海面"));
    }

    @Test
    public void theHomeComesBackWhenTheTabIsShownAgain() throws Exception {
        row(LiveAdapter.ItemViewType.CATEGORY);
        // Leaves the live tab for the weather tab and comes back.
        tabs.getTabWidget().getChildTabViewAt(TAB_TYPE.WEATHER_TAB.ordinal()).performClick();
        tabs.getTabWidget().getChildTabViewAt(TAB_TYPE.LIVE_VIEW_TAB.ordinal()).performClick();
        // Looked up again through the tab host and replaces the list field.
        list = tabs.findViewById(R.id.id_recyclerview);
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("热门推荐", "天空", "日落", "雪景"), row(LiveAdapter.ItemViewType.CATEGORY).subList(0, 4));
    }

    @Test
    public void pullingTheListDownLoadsTheHomeAgain() throws Exception {
        // Only works while the RecyclerView's direct parent is the SwipeRefreshLayout.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        // A drag at x=100: down at y=10, moves to 200 and 900, and up at 900. Each action is
        // stored as a float and cast back to int.
        for (float[] move : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            // Arguments are evaluated left to right, so each event's down time is the old t and
            // its event time is t plus 50. The four event times are t+50, t+100, t+150 and t+200.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, (int) move[0], 100, move[1], 0));
        }
        // Refreshing must have started from the gesture alone, before any looper drain.
        assertTrue(refresh.isRefreshing());
        // Then waits for the reload to end before reading the categories again.
        await(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
        assertEquals(Arrays.asList("热门推荐", "天空", "日落", "雪景"), row(LiveAdapter.ItemViewType.CATEGORY).subList(0, 4));
    }

    @Test
    public void aPictureTakesTheFingerOnceTheListIsScrolledPastAScreen() throws Exception {
        // Waits for the world-picture row so the list holds waterfall pictures to scroll through.
        row(LiveAdapter.ItemViewType.WORLD_PICTURE_LOCATION);
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // scrolled past a screen, the go-to-top button shows in the list's corner, not over the list
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect r = new android.graphics.Rect();
        // Takes the first child whose iv_waterfall_item_new shows at least 100 pixels high. A
        // child without that view, or one not on screen, empties r so the loop goes on. If none
        // qualifies, r keeps the last rect it got, which may be empty.
        for (int i = 0; i < list.getChildCount() && r.height() < 100; i++) {
            View picture = list.getChildAt(i).findViewById(R.id.iv_waterfall_item_new);
            if (picture == null || !picture.getGlobalVisibleRect(r)) {
                r.setEmpty();
            }
        }
        // Drains the activities recorded so far, so the assertion below reads only the one started
        // by the tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the screens the start opened
        }
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        // Down and up come 50 ms apart at the same point, 10 pixels in from the picture's left
        // edge at its vertical centre. They go through the decor view, so any view drawn over the
        // list gets the touch first.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.left + 10, r.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.left + 10, r.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity gives null if nothing started, and then this line throws instead
        // of reporting an assertion.
        assertEquals(PictureDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

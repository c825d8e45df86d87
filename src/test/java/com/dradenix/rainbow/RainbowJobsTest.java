/*
 * Opens the rainbow screens under Robolectric with network answers from the test server and checks
 * what they show once the data arrives. ScreenText.network runs before each test. awaitAdapter
 * polls the main looper until a list has an adapter, because the data and the adapter arrive
 * asynchronously. The checks cover the page's header and its link to the coming-days screen, that
 * screen's full list and layout, and writing the share picture to a file.
 */
package com.dradenix.rainbow;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.ScreenText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rainbow jobs against the server stand-in, whose rainbows are the shower days of its
 * cities (Beijing once, Guangzhou twice, Shenzhen once): the page's forecast header, the screen of
 * the coming days it opens, and the share picture.
 */
@RunWith(RobolectricTestRunner.class)
public class RainbowJobsTest {

    @Before
    public void setUp() throws Exception {
        ScreenText.network();
    }

    private static void awaitAdapter(RecyclerView list) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. It returns quietly on timeout and leaves
        // the failure to the assertions that follow.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void thePageShowsTheRainbowChancesAndOpensTheComingDays() throws Exception {
        RainbowActivity activity = Robolectric.buildActivity(RainbowActivity.class).setup().get();
        awaitAdapter(activity.findViewById(R.id.mRecyclerView));
        // A further idle after the adapter appears lets the rows bind before any text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.mTitleView);
        assertEquals("近期可能出现彩虹", title.getText().toString());
        // Five chances in all, the same five rows the coming-days screen lists.
        assertEquals("5次机会", ((TextView) activity.findViewById(R.id.mSubTitleView)).getText().toString());
        // the header lists three of the five chances and leads to the rest
        RecyclerView header = activity.findViewById(R.id.rainbow_forecast_recycler);
        assertEquals(4, header.getAdapter().getItemCount());
        // a chance's label and area stand on one line beside its dot, the hint below them
        View row = header.getChildAt(1), dot = row.findViewById(R.id.rainbow_forecast_dot);
        View label = row.findViewById(R.id.mLabelView), area = row.findViewById(R.id.mAreaView);
        // Equal tops place the label and the area on one line. The dot must have width and lie
        // left of the label, and the label left of the area.
        assertEquals(label.getTop(), area.getTop());
        assertTrue(dot.getWidth() > 0 && dot.getRight() <= label.getLeft() && label.getRight() <= area.getLeft());
        assertTrue(row.findViewById(R.id.rainbow_forecast_content).getTop() >= area.getBottom());
        View enter = activity.findViewById(R.id.rainbow_forecast_title_enter);
        assertEquals(View.VISIBLE, enter.getVisibility());
        // Clicking the title's enter view starts RainbowMoreForecastActivity.
        enter.performClick();
        assertEquals(RainbowMoreForecastActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theComingDaysScreenListsEveryChance() throws Exception {
        Activity activity = Robolectric.buildActivity(RainbowMoreForecastActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mForecastRecycler);
        awaitAdapter(list);
        assertEquals(5, list.getAdapter().getItemCount());
        // an afternoon rainbow, opposite the sun
        shadowOf(Looper.getMainLooper()).idle();
        // The list's shown text, also passed as the assertion message so a failure prints what was
        // on screen.
        String shown = com.dradenix.ScreenText.of(list);
        // Built from the same string resource the screen uses, filled with the east direction and
        // 16:00, so the check does not depend on the exact wording.
        assertTrue(shown, shown.contains(activity.getString(R.string.please_attention_rainbow, activity.getString(R.string.rainbow_east), "16:00")));
        // the list starts below the title bar
        View bar = activity.findViewById(R.id.mForecastTitleBar);
        int[] barAt = new int[2], listAt = new int[2];
        // Window coordinates are used instead of getTop because the bar and the list may have
        // different parents. The list's top must be at or below the bar's bottom.
        bar.getLocationInWindow(barAt);
        list.getLocationInWindow(listAt);
        assertTrue(listAt[1] >= barAt[1] + bar.getHeight());
    }

    @Test
    public void sharingDrawsTheSharePicture() throws Exception {
        RainbowShareActivity activity = Robolectric.buildActivity(RainbowShareActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "share/rainbow.png");
        // Deleted first, so a file left by an earlier run cannot pass the length check. A missing
        // file has length 0.
        picture.delete();
        activity.opImage(picture.getAbsolutePath());
        // A non-empty file after opImage writes to the path shows that the picture was drawn.
        assertTrue(picture.length() > 0);
    }
}

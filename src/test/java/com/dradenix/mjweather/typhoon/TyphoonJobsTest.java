/*
 * Opens TyphoonDetailActivity with a comma-separated typhoon_num extra and, once StubServer
 * answers, checks the top card pager and the live-reports RecyclerView. The live list counts five
 * track reports per loaded page plus one footer, so 6 means a single page was loaded once. Two
 * tests wait past that count, or until the status layout stops loading, to catch a page added
 * twice. A card shows its strength text only after mapLoaded is called on that card's map view.
 */
package com.dradenix.mjweather.typhoon;

import static com.dradenix.mjweather.dailydetail.DailyDetailJobsTest.await;
import static com.dradenix.mjweather.Start.mapLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.mjweather.R;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The active typhoons asked for, each with its card, and the live reports of the first. */
@RunWith(RobolectricTestRunner.class)
public class TyphoonJobsTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    @Test
    public void theActiveTyphoonsAreCardedAndTheFirstOnesReportsListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TyphoonDetailActivity.class)
                .putExtra("typhoon_num", "2409,2410");
        Activity activity = Robolectric.buildActivity(TyphoonDetailActivity.class, intent).setup().get();
        ViewPager cards = activity.findViewById(R.id.typhoon_top_pager);
        RecyclerView live = activity.findViewById(R.id.rl_typhoon_live);
        // One wait covers both asynchronous loads; the null check guards the time before the live
        // list gets its adapter.
        await(() -> cards.getAdapter().getCount() == 2 && live.getAdapter() != null && live.getAdapter().getItemCount() > 1);

        assertEquals(2, cards.getAdapter().getCount());
        // each first-page load appends the five track reports of 2409; then the footer
        assertEquals(0, (live.getAdapter().getItemCount() - 1) % 5);

        // the first card shows its typhoon's strength once its map has loaded
        View card = cards.getChildAt(0);
        mapLoaded(card.findViewById(R.id.map_view));
        TextView strength = card.findViewById(R.id.typhoon_alert_content);
        await(() -> strength.getText().toString().startsWith("中心气压"));
        assertTrue(strength.getText().toString(), strength.getText().toString().startsWith("中心气压"));
    }

    /** The live reports open once each, the next page being asked for only after the first. */
    @Test
    public void theLiveReportsOpenOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TyphoonDetailActivity.class)
                .putExtra("typhoon_num", "2409");
        FragmentActivity activity = Robolectric.buildActivity(TyphoonDetailActivity.class, intent).setup().get();
        RecyclerView live = activity.findViewById(R.id.rl_typhoon_live);
        await(() -> live.getAdapter().getItemCount() > 1);
        // a second copy of the first page would come within the wait
        await(() -> live.getAdapter().getItemCount() > 6);

        // the five track reports of 2409, then the footer
        assertEquals(6, live.getAdapter().getItemCount());
    }

    /** Reloading the live reports, as the screen's retry does, shows each report once. */
    @Test
    public void reloadedLiveReportsAreShownOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TyphoonDetailActivity.class)
                .putExtra("typhoon_num", "2409");
        FragmentActivity activity = Robolectric.buildActivity(TyphoonDetailActivity.class, intent).setup().get();
        RecyclerView live = activity.findViewById(R.id.rl_typhoon_live);
        MJMultipleStatusLayout status = activity.findViewById(R.id.typhoon_live_stat);
        await(() -> live.getAdapter() != null && live.getAdapter().getItemCount() > 1);

        // Calls reload on every LiveTabFragment the fragment manager holds.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof LiveTabFragment) {
                ((LiveTabFragment) tab).reload();
            }
        }
        // Leaving the loading state marks the end of the reload, so the count is read only after
        // it.
        await(() -> !status.isLoading());

        // the five track reports of 2409, then the footer
        assertEquals(6, live.getAdapter().getItemCount());
    }

    /** A single active typhoon gets its card without the pager's dots. */
    @Test
    public void aSingleTyphoonIsCardedWithoutDots() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TyphoonDetailActivity.class)
                .putExtra("typhoon_num", "2410");
        Activity activity = Robolectric.buildActivity(TyphoonDetailActivity.class, intent).setup().get();
        ViewPager cards = activity.findViewById(R.id.typhoon_top_pager);
        await(() -> cards.getAdapter().getCount() == 1);

        assertEquals(1, cards.getAdapter().getCount());
        // With one card the pager's dot indicator is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.typhoon_top_pager_indicator).getVisibility());
    }
}

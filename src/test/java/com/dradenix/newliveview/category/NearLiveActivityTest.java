/*
 * Opens NearLiveActivity for city id 2 against the local StubServer, with AppDelegate initialised
 * and the HTTP listener installed in setUp. It then checks the pictures that reach the activity's
 * NearLiveAdapter, the insert notification that addPictures sends, and the no-network text shown
 * in the status layout. openWithPictures polls the main looper until the adapter holds pictures,
 * and showsText searches a view tree for text.
 */
package com.dradenix.newliveview.category;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.newliveview.R;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures near a place (router newlive/nearLive), against the server stand-in: the page lists
 * the pictures with their distances, and without a network it says so.
 */
@RunWith(RobolectricTestRunner.class)
public class NearLiveActivityTest {

    @Before
    public void setUp() throws Exception {
        // AppDelegate is initialised with the test application before the activity or any request
        // is made.
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // Installs HttpListenerImpl on the shared RequestManagerCenter, the same listener
        // PostcardJobsTest installs.
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    private static NearLiveActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearLiveActivity.class);
        intent.putExtra(NearLiveActivity.KEY_CITY_ID, 2);
        intent.putExtra(NearLiveActivity.KEY_CITY_NAME, "北京");
        // visible() attaches the window, so the RecyclerView can lay out its items.
        return Robolectric.buildActivity(NearLiveActivity.class, intent).setup().visible().get();
    }

    private static NearLiveAdapter openWithPictures() throws InterruptedException {
        NearLiveActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv_pic_waterfall);
        NearLiveAdapter adapter = (NearLiveAdapter) list.getAdapter();
        // Polls at most 500 times at 10 ms, about 5 seconds. If nothing arrives it returns the
        // adapter still empty, and the callers' assertions then fail.
        for (int i = 0; i < 500 && adapter.getPictures().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return adapter;
    }

    /**
     * Unlike an exact match, this accepts any TextView whose text contains text, at any depth
     * under view.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void thePageListsThePicturesWithTheirDistances() throws Exception {
        NearLiveAdapter adapter = openWithPictures();
        // Collected in a TreeSet, so the failure message on the assertion below lists the ids in
        // sorted order.
        Set<Long> ids = new TreeSet<>();
        for (WaterFallPicture picture : adapter.getPictures()) {
            ids.add(picture.id);
            assertTrue(picture.distance > 0);
        }
        // containsAll lets the page hold more pictures than these four ids.
        assertTrue(ids.toString(), ids.containsAll(java.util.Arrays.asList(501L, 502L, 503L, 504L)));
    }

    @Test
    public void aNextPageOfPicturesJoinsTheListAboveItsFooter() throws Exception {
        NearLiveAdapter adapter = openWithPictures();
        // Taken before the insert: the last item position, which the assertions below treat as the
        // footer.
        int footer = adapter.getItemCount() - 1;
        List<int[]> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(new int[]{positionStart, itemCount});
            }
        });
        WaterFallPicture picture = new WaterFallPicture();
        // A single picture is added with false as the second argument, and the observer should see
        // exactly one insert.
        adapter.addPictures(Collections.singletonList(picture), false);
        assertEquals(1, inserted.size());
        // The new picture's insert starts at the old footer position, so it lands above the
        // footer. For example, with 4 pictures and a footer, the count is 5, footer is 4, and the
        // insert is (4, 1).
        assertEquals(footer, inserted.get(0)[0]);
        assertEquals(1, inserted.get(0)[1]);
    }

    @Test
    public void withoutANetworkThePageSaysSo() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection before the
        // activity opens.
        shadowOf(manager).setActiveNetworkInfo(null);
        NearLiveActivity activity = open();
        View status = activity.findViewById(R.id.status_layout);
        assertTrue(showsText(status, activity.getString(R.string.no_network)));
        // With no network, no pictures reach the adapter.
        assertEquals(0, ((NearLiveAdapter) ((RecyclerView) activity.findViewById(R.id.rv_pic_waterfall)).getAdapter()).getPictures().size());
    }
}

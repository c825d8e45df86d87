/*
 * Opens the waterfall screens under Robolectric against StubServer and reads the pictures their
 * adapters end up holding. setUp initialises AppDelegate, grants network permissions, starts the
 * server and sets the HTTP listener for every test. hotTab builds a screen with its id extras and
 * finds the hot tab's PictureFragment, and ids polls that fragment's adapter until pictures
 * arrive. The last test adds HomeCategoryItemFragment cells to a plain host, clicks each cell's
 * last item and reads which screen and id it tried to start.
 */
package com.dradenix.newliveview.category;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.home.ui.HomeCategoryItemFragment;
import com.dradenix.newliveview.picture.PictureAdapter;
import com.dradenix.newliveview.picture.PictureFragment;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live-view home's waterfalls against the server stand-in: a channel's pictures (router
 * newlive/categoryWater), the hot recommendation of every channel (newlive/hotRecommend), the
 * world moments (newlive/wordMoment), and the channel's "more" cell that opens one or the other.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryWaterFallActivityTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // Without this listener the app's requests are not sent, so no list would ever fill.
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /** The ids of the pictures the list shows, once loaded. */
    private static List<Long> ids(PictureAdapter adapter) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms; if nothing arrives the ids are read anyway, giving an
        // empty list, or a NullPointerException if the list is still null.
        for (int i = 0; i < 500 && (adapter.getPictures() == null || adapter.getPictures().isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Long> ids = new ArrayList<>();
        for (WaterFallPicture picture : adapter.getPictures()) {
            ids.add(picture.id);
        }
        return ids;
    }

    /** The pictures of the waterfall's hot tab. */
    private static List<Long> hotTab(Class<? extends CityWaterFallActivity> screen, long id) throws InterruptedException {
        // The screen gets the id under "id_key" and a title under "id_title"; visible() lays out
        // the views so the fragments have views to search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("id_key", id);
        intent.putExtra("id_title", "title");
        FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only the fragment whose category is "cat_PictureFragment_hot" is read; the screen's
            // other fragments are skipped.
            if (fragment instanceof PictureFragment && "cat_PictureFragment_hot".equals(((PictureFragment) fragment).category)) {
                RecyclerView list = fragment.getView().findViewById(R.id.rv);
                return ids((PictureAdapter) list.getAdapter());
            }
        }
        // Reached only when the screen holds no hot-tab fragment.
        throw new AssertionError("no hot tab");
    }

    @Test
    public void aChannelListsOnlyItsOwnPictures() throws Exception {
        List<Long> shown = hotTab(CategoryWaterFallActivity.class, 1);
        // the hot order follows the praise other tests give
        Collections.sort(shown);
        assertEquals("[501, 504]", shown.toString());
    }

    @Test
    public void theHotRecommendationListsThePicturesOfEveryChannel() throws Exception {
        // Id -1 asks for every channel, so the 4 pictures are the same 501 to 504 the world
        // moments list.
        assertEquals(4, hotTab(HotRecommendActivity.class, -1).size());
    }

    @Test
    public void theWorldMomentsListEveryPictureNewestFirst() throws Exception {
        WordMomentActivity activity = Robolectric.buildActivity(WordMomentActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.rv);
        // Not sorted: the order itself is checked, newest id first.
        assertEquals("[504, 503, 502, 501]", ids((PictureAdapter) list.getAdapter()).toString());
    }

    @Test
    public void theMoreCellOpensTheHotRecommendationForItsIdAndTheChannelOtherwise() throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Holds, for each cell, the started class name and its "id_key" extra joined by a space.
        String[] opened = new String[2];
        // The first cell gets id -1 and should open the hot recommendation; the second gets
        // channel 2.
        long[] ids = {-1, 2};
        for (int i = 0; i < 2; i++) {
            HomeCategoryItemFragment cell = HomeCategoryItemFragment.newInstance();
            cell.setData(ids[i], "channel", new ArrayList<>());
            ((FragmentActivity) host).getSupportFragmentManager().beginTransaction().add(android.R.id.content, cell).commitNow();
            Thread.sleep(600); // the shared click gate lets one click through per 500 ms
            cell.getView().findViewById(R.id.fl_last_item).performClick();
            // getNextStartedActivity removes the intent it returns, so the second pass sees only
            // the second cell's intent.
            Intent next = shadowOf(host).getNextStartedActivity();
            // getLongExtra falls back to 0 if the extra is missing, which would fail the string
            // match below.
            opened[i] = next.getComponent().getClassName() + " " + next.getLongExtra("id_key", 0);
        }
        assertEquals(HotRecommendActivity.class.getName() + " -1", opened[0]);
        assertEquals(CategoryWaterFallActivity.class.getName() + " 2", opened[1]);
    }
}

/*
 * Drives SearchActivity under Robolectric with StubServer answering, after granting network
 * permissions and installing the HTTP listener. A test types a word into et_search and taps
 * tv_search, then finds the tab fragment by class in the fragment manager and polls its
 * RecyclerView until items arrive. The offline case clears and restores the shadow
 * ConnectivityManager's active network between two taps. The empty-word case reads the last toast
 * through its custom view.
 */
package com.dradenix.newliveview.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.newliveview.R;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Live-view search: a word finds the users whose nick holds it, or the cities it names, through
 * the stand-in; an empty word is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * The application, kept to reach system services and string resources.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // as MJApplication does at start: without it the app's requests are never sent
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Drains the looper after setup so the tab fragments and their views exist when they are
     * looked up.
     */
    private SearchActivity open() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the first fragment of the wanted class held by the activity's fragment manager, or
     * fails the test with an AssertionError.
     */
    private <T extends Fragment> T tab(SearchActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * Polls at most 500 times, 10 ms apart, and returns the count either way, so a timeout shows
     * as a count of 0 in the assertion.
     */
    private int awaitItems(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getAdapter().getItemCount();
    }

    @Test
    public void aWordFindsTheUsersWhoseNickHoldsIt() throws InterruptedException {
        SearchActivity activity = open();
        // The friend tab is chosen before searching, so its fragment receives the word.
        activity.findViewById(R.id.tv_tab_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.et_search)).setText("晚霞");
        activity.findViewById(R.id.tv_search).performClick();

        RecyclerView list = (RecyclerView) tab(activity, SearchFriendFragment.class).getView().findViewById(R.id.recycler_view);
        // one user, then the list's footer
        assertEquals(2, awaitItems(list));
        // The result pager must be shown once a search went through.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_pager).getVisibility());
    }

    @Test
    public void aWordSearchedOfflineFindsTheUsersOnceOnline() throws InterruptedException {
        SearchActivity activity = open();
        activity.findViewById(R.id.tv_tab_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so it can be restored once the offline search is done.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, the first search runs offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.et_search)).setText("晚霞");
        activity.findViewById(R.id.tv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Restores the saved network, then taps search again with the same word still in the
        // field.
        shadowOf(manager).setActiveNetworkInfo(online);
        activity.findViewById(R.id.tv_search).performClick();

        RecyclerView list = (RecyclerView) tab(activity, SearchFriendFragment.class).getView().findViewById(R.id.recycler_view);
        // one user, then the list's footer
        assertEquals(2, awaitItems(list));
    }

    @Test
    public void aWordFindsTheCitiesNamedByIt() throws InterruptedException {
        SearchActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_search)).setText("广州");
        activity.findViewById(R.id.tv_search).performClick();

        RecyclerView list = (RecyclerView) tab(activity, SearchCityLiveFragment.class).getView().findViewById(R.id.recycler_view);
        assertTrue(awaitItems(list) > 0);
        // Drains again so the list lays out its first child before its name is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广州", ((TextView) list.getChildAt(0).findViewById(R.id.tv_search_result_local_name)).getText().toString());
    }

    @Test
    public void anEmptyWordIsRefused() {
        SearchActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_search)).setText("  ");

        activity.findViewById(R.id.tv_search).performClick();

        assertEquals(app.getString(R.string.search_key_empty), latestToast());
        // searchKey stays null, so the refused word never reached the friend tab.
        assertTrue(tab(activity, SearchFriendFragment.class).searchKey == null);
    }

    /** The text of the last toast that ToastTool showed in its own view. */
    private static String latestToast() {
        // Returns null when no toast was shown; otherwise the toast's view must hold tool's
        // R.id.content TextView.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(com.dradenix.tool.R.id.content)).getText().toString();
    }
}

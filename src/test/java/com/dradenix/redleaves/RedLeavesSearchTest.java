/*
 * Drives RedLeavesSceneSearchPresenter through its search text against StubServer and reads the
 * outcome off a recording callback. setUp starts StubServer and installs HttpListenerImpl on
 * RequestManagerCenter before any presenter sends a request. search() lets showLoading clear the
 * recorded state, then polls the main looper until hideLoading, showEmptyView or showErrorView
 * records a result. The test checks that word alongside the RecyclerView's item count.
 */
package com.dradenix.redleaves;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.redleaves.callback.RedLeavesSceneSearchCallback;
import com.dradenix.redleaves.presenter.RedLeavesSceneSearchPresenter;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching red-leaf spots by name against the server stand-in: an empty search lists every
 * Chinese spot, a name narrows the list, and a name nothing matches shows the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class RedLeavesSearchTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /** Records the search screen's last state. */
    static class Screen implements RedLeavesSceneSearchCallback {
        /**
         * Null means no outcome yet: showLoading resets it, and each other callback writes the
         * word the test compares against.
         */
        final AtomicReference<String> state = new AtomicReference<>();

        @Override
        public void createView() {
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void hideLoading() {
            state.set("shown");
        }

        @Override
        public void showEmptyView() {
            state.set("empty");
        }

        @Override
        public void showErrorView() {
            state.set("error");
        }

        @Override
        public void showLoading() {
            state.set(null);
        }
    }

    private static String search(RedLeavesSceneSearchPresenter presenter, Screen screen, String text) throws Exception {
        presenter.onSearchTextChanged(text);
        // Polls at most 500 rounds of 10 ms, about 5 s, and each idle runs the callbacks posted to
        // the main looper; if none arrives in time the method returns null and the assertion fails
        // on that.
        for (int i = 0; i < 500 && screen.state.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen.state.get();
    }

    @Test
    public void anEmptySearchListsEverySpotAndANameNarrowsIt() throws Exception {
        Screen screen = new Screen();
        RedLeavesSceneSearchPresenter presenter = new RedLeavesSceneSearchPresenter(screen);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // The adapter is read from list after each search, so the presenter must attach it here.
        presenter.initRecyclerView(list, false, 101);

        assertEquals("shown", search(presenter, screen, ""));
        assertEquals(4, list.getAdapter().getItemCount());
        // The name filter is expected to drop one of the four spots the empty search listed,
        // leaving 3.
        assertEquals("shown", search(presenter, screen, "山"));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("empty", search(presenter, screen, "没有这个景点"));
    }
}

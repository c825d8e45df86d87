/*
 * Hosts PictureRankFragment for a rank type in a bare FragmentActivity and waits for its list,
 * with StubServer answering after AppDelegate, network permissions and the HTTP listener are set
 * up. One test reads both ranks, type 2 for the popular one and type 1 for the official one,
 * checking item counts and the official account's title.
 */
package com.dradenix.newliveview.rank.ui;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photographers' ranks, against the server stand-in: the popular rank lists everyone who
 * posted pictures, with the footer below them; the official rank lists the official account.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureRankFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Adds the fragment under android.R.id.content with commitNow, so its view exists when the
     * next line runs. It then polls up to 500 times, 10 ms apart, until the adapter has items.
     * Each call builds a new host, so the two ranks never share a list.
     */
    private static RecyclerView rank(int type) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PictureRankFragment fragment = PictureRankFragment.newInstance(type);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.rv);
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void thePopularRankListsEveryPhotographerAndTheOfficialRankItsOfficialAccount() throws Exception {
        // three photographers, then the footer
        assertEquals(4, rank(2).getAdapter().getItemCount());
        // the official account alone, by its title
        RecyclerView official = rank(1);
        // Two items: the account's row plus the footer, the same footer the popular rank ends
        // with.
        assertEquals(2, official.getAdapter().getItemCount());
        // Drains the looper once more so the bound rows hold their texts before ScreenText reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(com.dradenix.ScreenText.of(official).contains("天气实况官方账号"));
    }
}

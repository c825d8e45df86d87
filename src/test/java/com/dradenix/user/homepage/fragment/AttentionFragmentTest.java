/*
 * Stores a follow through a synchronous request to the StubServer, then opens MyFriendActivity for
 * the followed user with a position extra. It picks out one AttentionFragment by its fragmentType.
 * The nicks helper polls that fragment's adapter, reading the nickname of every
 * AttentionFriendCell, until at least one appears. No login or HTTP listener is set in this class.
 */
package com.dradenix.user.homepage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dradenix.http.ugc.AddAttentionRequest;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.stub.StubServer;
import com.dradenix.user.homepage.AbsUserActivity;
import com.dradenix.user.homepage.MyFriendActivity;
import com.dradenix.user.homepage.cell.AttentionFriendCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's friend list: a follow kept by the stand-in shows on the followed user's fans tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AttentionFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    /**
     * Each round idles the looper and rescans all cells; the loop ends once any nickname is
     * collected, so it returns the list as it stood then, or an empty list after about 5 seconds.
     */
    private static List<String> nicks(AttentionFragment fragment) throws InterruptedException {
        List<String> nicks = new ArrayList<>();
        for (int i = 0; i < 500 && nicks.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (Cell cell : fragment.adapter.getCells()) {
                if (cell instanceof AttentionFriendCell) {
                    nicks.add(((AttentionFriendCell) cell).getData().nickName);
                }
            }
        }
        return nicks;
    }

    @Test
    public void aFollowerShowsOnTheFansTab() throws InterruptedException {
        // The follow is stored before the activity is built, so the fragment's first load already
        // includes it.
        assertTrue(new AddAttentionRequest("1002", "1003").executeSync().OK());

        Intent intent = new Intent(app, MyFriendActivity.class)
                .putExtra(AbsUserActivity.SNS_ID, 1003L)
                .putExtra(AbsUserActivity.POSITION, 1);
        MyFriendActivity activity = Robolectric.buildActivity(MyFriendActivity.class, intent).setup().get();
        AttentionFragment fans = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The fragment is chosen by fragmentType 4, not by the POSITION extra; if none
            // matches, fans stays null and nicks throws on its adapter.
            if (fragment instanceof AttentionFragment && ((AttentionFragment) fragment).fragmentType == 4) {
                fans = (AttentionFragment) fragment;
            }
        }

        // Comparing the list's toString checks both that there is exactly one nickname and which
        // one it is.
        assertEquals("[晚霞收集者]", nicks(fans).toString());
    }
}

/*
 * Opens the honours activity for one user, passing the sns id and nickname as extras. Before that,
 * setUp initialises AppDelegate, grants network permissions, starts the StubServer and sets the
 * HTTP listener. The texts helper gathers every TextView's text under a view, so the tab labels
 * can be checked without knowing the strip's layout. The test then finds the HotPictureFragment
 * among the attached fragments and waits on the main looper until its adapter has rows. It counts
 * the picture rows by view type and checks that the list was laid out with visible children.
 */
package com.dradenix.user.homepage;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.user.R;
import com.dradenix.user.homepage.fragment.HotPictureFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's honours (opened from the user page's hot pictures): a tab of their pictures and a tab
 * of the likes they got, with the pictures from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHonorActivityTest {

    @Before
    public void setUp() throws Exception {
        // Initialised with this test's application as the first step of setUp, ahead of the
        // activity built in the test.
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Depth-first walk in layout order; the loop re-checks instanceof ViewGroup each round, so a
     * leaf view adds at most its own text and recurses no further.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void theHotTabShowsTheUsersPictures() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHonorActivity.class)
                .putExtra(AbsUserActivity.SNS_ID, 1001L).putExtra(AbsUserActivity.NICK_NAME, "云端看客");
        MyHonorActivity activity = Robolectric.buildActivity(MyHonorActivity.class, intent).setup().get();
        List<String> tabs = new ArrayList<>();
        texts(activity.findViewById(R.id.v_indicator), tabs);
        // containsAll ignores order and any other text in the strip, so both labels only need to
        // be present somewhere under the indicator.
        assertTrue(tabs.containsAll(List.of("热门图片", "获赞")));

        // If more than one HotPictureFragment were attached, the list of the last one found would
        // be used.
        RecyclerView list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HotPictureFragment) {
                list = fragment.getView().findViewById(R.id.rv);
            }
        }
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Stops as soon as any row exists, so the count below is taken once the first batch has
        // reached the adapter.
        for (int i = 0; i < 500 && adapter.getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int pictures = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // type 2 is a picture; the others are day headers and the footer
            pictures += adapter.getItemViewType(i) == 2 ? 1 : 0;
        }
        assertEquals(2, pictures);
        // the list fills its page, so the pictures are on screen
        shadowOf(Looper.getMainLooper()).idle();
        // The extra idle lets a layout pass run; a positive height and at least one child show
        // that RecyclerView bound rows on screen, not just held them in its adapter.
        assertTrue(list.getHeight() > 0 && list.getChildCount() > 0);
    }
}

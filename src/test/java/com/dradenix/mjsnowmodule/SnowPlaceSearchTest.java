/*
 * Opens SnowPoiKeywordSearchActivity under Robolectric with StubServer running and follows it
 * through three asynchronous stages. Typing fills the tip ListView, a tip click fills the result
 * RecyclerView, and confirming returns the chosen place as the activity's result and finishes the
 * screen. Each stage is awaited by polling a condition over the views' adapters while idling the
 * main looper.
 */
package com.dradenix.mjsnowmodule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snow.bean.SnowPushDetail;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking the snow subscription's place: the typed word brings the AMap search SDK's input tips
 * (from the server stand-in's places), a tip is searched for, and the chosen place goes back to
 * the subscribing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SnowPlaceSearchTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    /**
     * Same bound of about five seconds as a reference wait, but over any condition. It never fails
     * on timeout; the assertion that follows does.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aTypedWordFindsPlacesAndTheChosenOneGoesBack() throws Exception {
        Activity activity = Robolectric.buildActivity(SnowPoiKeywordSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.key_word)).setText("公园");
        ListView tips = activity.findViewById(R.id.keyword_list);
        // The adapter may still be unset before the first tips arrive, so it is null-checked
        // before getCount; otherwise the wait would throw NullPointerException.
        await(() -> tips.getAdapter() != null && tips.getAdapter().getCount() > 0);
        assertEquals("莲花山公园", String.valueOf(((TextView) tips.getAdapter().getView(0, null, tips)
                .findViewById(R.id.online_user_list_item_textview)).getText()));

        // The second tip (index 1) is clicked, not the one just checked. Its search is expected to
        // yield exactly one result, and that single result is what confirm sends back.
        tips.getAdapter().getView(1, null, tips).performClick();
        RecyclerView results = activity.findViewById(R.id.search_result_recycler);
        await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        assertEquals(1, results.getAdapter().getItemCount());

        activity.findViewById(R.id.tv_confirm_choose).performClick();
        Intent back = shadowOf(activity).getResultIntent();
        // The place travels as a Serializable extra under the key push_site, so it comes back as a
        // separate SubPush object.
        SnowPushDetail.SubPush place = (SnowPushDetail.SubPush) back.getSerializableExtra("push_site");
        assertEquals("滨海大道", place.address);
        assertEquals(22.51, place.lat, 1e-6);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Opens SearchLocationActivity with city code "0755" after initialising AppDelegate, granting
 * network permissions and starting StubServer. Two words are typed back to back, then the main
 * looper is idled in short sleeps until the list fills and for a while after. The titles of the
 * data rows are then collected and must contain only the result for the second word.
 */
package com.dradenix.newliveview.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.newliveview.R;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searching the place of a photo, against the AMap search SDK pointed at the server stand-in's
 * places: the list follows the word typed last.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    @Test
    public void aRetypedWordListsOnlyItsOwnPlaces() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchLocationActivity.class)
                .putExtra(SearchLocationActivity.EXTRA_DATA_CITYCODE, "0755");
        SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class, intent).setup().get();
        EditText word = activity.findViewById(R.id.et_edittext);
        ListView list = activity.findViewById(R.id.listview);

        // the second word is typed while the first one's search is still out
        word.setText("公园");
        // No idle between the two setText calls, so the first word's search is still pending when
        // the second starts.
        word.setText("深圳湾");
        // both searches come back
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // About half a second more, so a late answer for the first word would have time to replace
        // the list and fail the assertion.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> titles = new ArrayList<>();
        // the last row is the footer
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(Arrays.asList("深圳湾公园"), titles);
    }
}

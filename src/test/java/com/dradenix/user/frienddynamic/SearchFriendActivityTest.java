/*
 * Checks friend search: the word typed into the search field is sent to StubServer, and the users
 * whose nick contains it are listed, each with a follow button. A word that is only spaces is
 * refused with a toast. setUp grants the network permissions and starts the server before each
 * test.
 */
package com.dradenix.user.frienddynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.stub.StubServer;
import com.dradenix.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Finding friends: the word typed finds, through the stand-in, the users whose nick holds it, each
 * listed with a follow button; an empty word is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric grants no permissions unless asked, so the network ones are granted for any
        // checks on the request path.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    @Test
    public void aWordFindsTheUsersWhoseNickHoldsIt() throws InterruptedException {
        SearchFriendActivity activity = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search)).setText("晚霞");

        // The search button sends the typed word.
        activity.findViewById(R.id.tv_search).performClick();

        ListView list = activity.findViewById(R.id.lv_user);
        // Polls up to 500 times at 10 ms, idling the main looper so the response reaches the list,
        // and stops once it has a row.
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        // Builds the row straight from the adapter with no view to reuse, so the nick can be read
        // without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("晚霞收集者", ((TextView) row.findViewById(R.id.tv_attention_username)).getText().toString());
    }

    @Test
    public void anEmptyWordIsRefused() {
        SearchFriendActivity activity = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search)).setText("  ");

        activity.findViewById(R.id.tv_search).performClick();

        // the app's toasts carry their text in their own view
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.content);
        // The toast's text is read from the content view of its own layout and compared with the
        // app's string for an empty search.
        assertEquals(app.getString(R.string.search_cant_null), toast.getText().toString());
    }
}

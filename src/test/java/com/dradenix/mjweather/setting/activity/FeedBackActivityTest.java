/*
 * Tests FeedBackActivity against StubServer under Robolectric. send types a text, clicks the send
 * button and drains the main looper. shown reads the message list's adapter and turns each
 * FeedBackData item into reply_type, a colon and its content. A blank text leaves the button
 * disabled. A text with emoji raises a toast and adds nothing. A plain text is shown as sent, with
 * type 0, and then answered, with type 1, once the reply arrives.
 */
package com.dradenix.mjweather.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.http.ugc.bean.FeedBackData;
import com.dradenix.mjweather.R;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Feedback: a text is sent to the stand-in, which keeps it and answers; a blank text can't be sent and one with emoji is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    private static List<String> shown(FeedBackActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_feed_back_msg)).getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not FeedBackData are left out, so only messages are counted.
            if (item instanceof FeedBackData) {
                texts.add(((FeedBackData) item).reply_type + ":" + ((FeedBackData) item).content);
            }
        }
        return texts;
    }

    private static void send(FeedBackActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_feed_back_input)).setText(text);
        activity.findViewById(R.id.btn_feed_back_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSentTextIsKeptAndAnsweredAndABlankOrEmojiOneIsNot() throws InterruptedException {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.et_feed_back_input)).setText("   ");
        // Spaces alone keep the send button disabled, so the click path is never tried for a blank
        // text.
        assertFalse(activity.findViewById(R.id.btn_feed_back_send).isEnabled());
        // The text ends in a UTF-16 surrogate pair, which must be refused before anything reaches
        // the list.
        send(activity, "好\uD83D\uDE00");
        // the app's toasts carry their text in their own view
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.content);
        assertEquals(activity.getString(R.string.feed_up_no_contains_emoji), toast.getText().toString());
        assertEquals(0, shown(activity).size());

        send(activity, "风力单位不对");
        // Waits up to 500 rounds of 10 ms for the stub's reply to make the list two messages long.
        for (int i = 0; i < 500 && shown(activity).size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> texts = shown(activity);
        assertEquals(texts.toString(), 2, texts.size());
        assertEquals("0:风力单位不对", texts.get(0));
        // The reply's prefix carries 6字, which matches the six characters of 风力单位不对.
        assertTrue(texts.get(1), texts.get(1).startsWith("1:已收到您的反馈（6字"));
    }
}

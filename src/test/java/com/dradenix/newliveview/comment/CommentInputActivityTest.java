/*
 * Opens the picture detail screen for picture 504 against StubServer, then opens the comment input
 * from it and checks the input's send button with empty and typed text. setUp grants network
 * permissions, starts StubServer and saves a signed-in account and session, so the requests go out
 * as user 1003. The activity is never made visible, so await polls the main looper and laidOut
 * lays out the list by hand before its text is read. Robolectric does not deliver the input's
 * result, so the test passes it back to the detail itself.
 */
package com.dradenix.newliveview.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Commenting on a photo through its input screen (router message/commentInput2): an empty comment
 * is refused there; a typed one goes back to the photo, is kept by the stand-in and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentInputActivityTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        AccountProvider.getInstance().saveLoginInfo("1003", "13800000003", "token", false);
        new ProcessPrefer().setSessionId("session");
    }

    /**
     * Polls at most 300 times at 10 ms, about 3 s, and runs the main looper after each sleep so
     * callbacks posted from network threads are delivered. On timeout it returns quietly and
     * leaves the next assertion to fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String laidOut(RecyclerView list) {
        // Measuring exactly 320 wide and 20000 tall lets the RecyclerView bind rows far below a
        // normal screenful, so ScreenText can read them.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 20000);
        return com.dradenix.ScreenText.of(list);
    }

    @Test
    public void anEmptyCommentIsRefusedAndATypedOneIsKeptAndShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureDetailActivity.class)
                .putExtra("extra_data_picture_id", 504L);
        PictureDetailActivity detail = Robolectric.buildActivity(PictureDetailActivity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.rv_detail);
        // The place text shows that the detail has loaded before its comment entry is clicked.
        await(() -> laidOut(list).contains("北京·八达岭"));
        detail.findViewById(R.id.tv_comment_input).performClick();
        // The click starts CommentInputActivity for a result; Robolectric only records that start,
        // so the test builds the input from the same intent.
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CommentInputActivity.class.getName(), asked.intent.getComponent().getClassName());

        CommentInputActivity input = Robolectric.buildActivity(CommentInputActivity.class, asked.intent).setup().get();
        input.findViewById(R.id.tv_send).performClick();
        // With the input empty, send keeps the screen open and shows the input_empty toast
        // instead.
        assertFalse(input.isFinishing());
        assertTrue(com.dradenix.ScreenText.of(ShadowToast.getLatestToast().getView()).contains(input.getString(R.string.input_empty)));

        ((EditText) input.findViewById(R.id.et_input)).setText("雪下得真大");
        input.findViewById(R.id.tv_send).performClick();
        // Advancing the main looper 300 ms lets the work posted by send run before the finishing
        // state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(input.isFinishing());
        // Hands the input's result code and result intent back to the detail as its activity
        // result, which Robolectric leaves to the test.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // The detail handles that result asynchronously, so the list is polled again until the
        // typed text appears.
        await(() -> laidOut(list).contains("雪下得真大"));
        assertTrue(laidOut(list).contains("雪下得真大"));
    }
}

/*
 * Drives CommentActivity under Robolectric against the local StubServer. setUp grants the network
 * permissions, starts the server and launches the activity for item "77". Each test fills fields
 * and taps views, then checks the outcome through the latest toast, the shadow's result code or
 * the next started intent. When the result comes from a server answer, the test polls the main
 * looper until the activity finishes. The helpers withText and send find buttons and dialog
 * options by their visible label rather than by id.
 */
package com.dradenix.mjweather.me.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradenix.mjweather.R;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A bought item's review: its title, text and score go to the stand-in; without a title it is refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    private CommentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Granted before the activity is built, so any permission check made during setup already
        // sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // Started before buildActivity, so a request sent while the activity is created can
        // already be answered.
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("mGoodId", "77");
        // setup() runs create, start, postCreate, resume and visible, so the views exist for
        // findViewById in each test.
        activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals text
     * (contentEquals, not contains), or null. Callers call performClick on the result directly, so
     * a label that is not on screen fails as a NullPointerException.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of ToastTool's toast. */
    private static String toast() {
        // Throws NullPointerException if no toast was shown, or if the toast's view has no child
        // with id R.id.content.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString();
    }

    private void send() {
        // Looks under the decor view for the label from R.string.send_topic, so it finds the
        // button wherever the layout places it.
        withText(activity.getWindow().getDecorView(), activity.getString(R.string.send_topic)).performClick();
    }

    @Test
    public void aRatedReviewIsSentAndTheScreenCloses() throws Exception {
        ((EditText) activity.findViewById(R.id.et_mall_comment_title)).setText("好用");
        ((EditText) activity.findViewById(R.id.et_mall_comment_content)).setText("伞很结实，下大雨也不漏");
        // Sets a score before sending, so the request carries a score along with the title and
        // text.
        activity.findViewById(R.id.iv_mall_comment_score4).performClick();
        send();
        // Polls at most 300 times with a 10 ms sleep, about 3 seconds, idling the main looper each
        // round so the callback for the server's answer gets to run. It stops as soon as the
        // activity is finishing.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("发表成功", toast());
    }

    @Test
    public void aReviewWithoutTitleOrTextIsNotSent() {
        // Both fields are empty here, and the toast asserted is the title's message, so the title
        // is checked before the content. Once the title is filled in, the second send reports the
        // content's message instead.
        send();
        assertEquals("评价标题不能为空", toast());
        ((EditText) activity.findViewById(R.id.et_mall_comment_title)).setText("好用");
        send();
        assertEquals("评价内容不能为空", toast());
        // Neither refused send finishes the screen.
        assertFalse(activity.isFinishing());
    }

    /**
     * Taking a photo opens the camera, which is told where to write it by a content URI: Android,
     * for an app that targets N or later, refuses to start an activity with a plain file URI.
     */
    @Test
    public void takingAPhotoOpensTheCamera() throws Exception {
        // Camera and storage permissions are granted up front, so the photo path is not held at a
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // External storage is reported as mounted, so the photo has somewhere to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.iv_mall_comment_photos_item).performClick();
        // the grid takes a second tap only after half a second
        Thread.sleep(600);
        // Taps the option labelled "拍照" in the most recently shown dialog, which the photo cell's
        // tap opened.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
        // getNextStartedActivity returns null if no activity was started, and the next line would
        // then fail with a NullPointerException.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }
}

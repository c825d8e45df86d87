/*
 * Drives the comment screen's face picker. The test types text, opens the picker from its button,
 * taps a face on the first grid page and then taps that page's delete key. It checks both the text
 * and the image span in the edit box. Between taps the main looper is advanced past the picker's
 * click spacing, otherwise the next tap would be ignored.
 */
package com.dradenix.emotion;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.comment.CommentActivity;
import com.dradenix.tool.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmotionFragmentTest {

    private static void idle() {
        // clicks on faces count only half a second apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void pickingAFaceInTheCommentScreenInsertsItAndDeleteTakesItOut() {
        // The application delegate is initialised before the activity is built. The "mGoodId"
        // extra is supplied because the comment screen is opened with it.
        AppDelegate.init(RuntimeEnvironment.getApplication(), false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("mGoodId", "7");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        EditText content = activity.findViewById(R.id.et_mall_comment_content);
        content.setText("好看");
        // The cursor is placed after the two typed characters, so the face is inserted at the end.
        content.setSelection(2);
        ViewGroup pages = activity.findViewById(R.id.emotion_face_chooser);
        // the panel opens only from its button
        assertFalse(pages.isShown());
        activity.findViewById(R.id.emotion_face).performClick();
        idle();
        assertTrue(pages.isShown());

        // The first grid is the first child of the first page inside the chooser.
        GridView firstPage = (GridView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
        // 31 faces and the delete key on each page
        assertEquals(32, firstPage.getAdapter().getCount());
        // The face at position 1 inserts its bracketed text and renders it as one ImageSpan.
        firstPage.getAdapter().getView(1, null, firstPage).performClick();
        assertEquals("好看[撇嘴]", content.getText().toString());
        Spanned text = content.getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

        // Without this pause the delete tap would land too soon after the face tap and would not
        // count.
        idle();
        // The last cell (31) is the delete key. One press removes the whole bracketed token,
        // taking the text from six characters back to two.
        firstPage.getAdapter().getView(31, null, firstPage).performClick();
        assertEquals("好看", content.getText().toString());
    }
}

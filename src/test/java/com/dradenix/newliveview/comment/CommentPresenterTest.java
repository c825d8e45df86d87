/*
 * Exercises CommentPresenter on a bare Activity, with no server involved. The presenter's callback
 * records each submission as "id:content" in submitted. startCommentForResult and
 * startReplyForResult start CommentInputActivity for a result, read back through openedInput, and
 * the tests then call onInputResult directly with a request code, a result code and an intent from
 * result. In these tests 1089 carries a comment and 1088 carries a reply id. The text of a
 * cancelled result comes back as KEY_INPUT_CACHE on the next start until removeCachedInput drops
 * it.
 */
package com.dradenix.newliveview.comment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.http.snsforum.LiveViewCommentImpl;
import com.dradenix.http.snsforum.entity.PictureComment;
import com.dradenix.newliveview.R;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Commenting on a picture: the input screen is opened for the comment, what it sends back reaches
 * the screen, an empty text is refused with a toast, and a cancelled text is offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentPresenterTest {

    private Activity activity;
    private final List<String> submitted = new ArrayList<>();
    private CommentPresenter presenter;

    @Before
    public void setUp() {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        presenter = new CommentPresenter(activity, new CommentPresenter.CommentPresenterCallback() {
            @Override
            public void onReplySubmitted(long id, String content) {
                // Replies are recorded as "replyId:content", the same form as comments, so each
                // check compares a single string.
                submitted.add(id + ":" + content);
            }

            @Override
            public void onCommentSubmitted(LiveViewCommentImpl liveViewComment, String content) {
                submitted.add(liveViewComment.getCommentId() + ":" + content);
            }
        });
    }

    /**
     * Builds the data intent the input screen returns: the commented item under KEY_INPUT_COMMENT
     * and the typed text under KEY_INPUT_CONTENT.
     */
    private Intent result(LiveViewCommentImpl comment, String content) {
        Intent data = new Intent();
        data.putExtra(CommentInputActivity.KEY_INPUT_COMMENT, comment);
        data.putExtra(CommentInputActivity.KEY_INPUT_CONTENT, content);
        return data;
    }

    /**
     * Depth-first search that returns the text of the first TextView found, or null when the tree
     * has none. The toast's message is read as that first text.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textOf(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private Intent openedInput() {
        // Each call returns the next start-for-result recorded on the activity, so calls have to
        // match the presenter's starts one to one.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aCommentTypedInTheInputReachesTheScreen() {
        PictureComment comment = new PictureComment();
        comment.comment_id = 7;
        presenter.startCommentForResult(activity, comment);
        Intent opened = openedInput();
        assertEquals(CommentInputActivity.class.getName(), opened.getComponent().getClassName());
        // The comment handed to startCommentForResult comes back from the intent as the very same
        // object.
        assertSame(comment, opened.getSerializableExtra(CommentInputActivity.KEY_INPUT_COMMENT));

        // Code 1089 with RESULT_OK and comment 7 reaches onCommentSubmitted, recorded as "7:"
        // followed by the text.
        presenter.onInputResult(1089, Activity.RESULT_OK, result(comment, "好美的云"));
        assertEquals(1, submitted.size());
        assertEquals("7:好美的云", submitted.get(0));
    }

    @Test
    public void anEmptyOrBlankCommentIsRefused() {
        PictureComment comment = new PictureComment();
        // Three spaces count as blank, so the comment path refuses them before reaching the
        // callback.
        presenter.onInputResult(1089, Activity.RESULT_OK, result(comment, "   "));
        // A reply result that carries only KEY_ID 3 and no content is refused too. Neither call
        // records anything, and the latest toast carries input_empty.
        presenter.onInputResult(1088, Activity.RESULT_OK, new Intent().putExtra(CommentInputActivity.KEY_ID, 3L));
        assertTrue(submitted.isEmpty());
        // the app's toast shows its text in its own view
        assertEquals(activity.getString(R.string.input_empty), textOf(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void aCancelledTextIsOfferedAgainUntilItIsSent() {
        PictureComment comment = new PictureComment();
        // A cancelled comment keeps its text for that comment, and the next start for it passes
        // the text as KEY_INPUT_CACHE.
        presenter.onInputResult(1089, Activity.RESULT_CANCELED, result(comment, "写了一半"));
        presenter.startCommentForResult(activity, comment);
        assertEquals("写了一半", openedInput().getStringExtra(CommentInputActivity.KEY_INPUT_CACHE));

        // A reply draft is taken from KEY_INPUT_CONTENT of a cancelled 1088 result and offered
        // again to the next startReplyForResult, here for id 9.
        presenter.onInputResult(1088, Activity.RESULT_CANCELED, new Intent().putExtra(CommentInputActivity.KEY_INPUT_CONTENT, "回复草稿"));
        presenter.startReplyForResult(activity, 9);
        assertEquals("回复草稿", openedInput().getStringExtra(CommentInputActivity.KEY_INPUT_CACHE));

        // After removeCachedInput the comment's next start carries no cached text at all.
        presenter.removeCachedInput(comment);
        presenter.startCommentForResult(activity, comment);
        assertNull(openedInput().getStringExtra(CommentInputActivity.KEY_INPUT_CACHE));
    }
}

/*
 * Opens MsgDetailActivity with a message type and a comment flag, then finds the comment fragment
 * nested inside the first top-level fragment. It waits for that fragment's initialized flag before
 * reading its CommentMsgCell rows. storedIds queries the StubServer directly with a synchronous
 * MsgCommentRequest, so the screen can be compared with what the server holds before and after a
 * delete. The delete goes through the fragment's long-press handler and its dialog's delete view,
 * and the test waits for the cell to leave the adapter. A second test recreates the activity and
 * counts the fragments in the message container.
 */
package com.dradenix.user.message.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dradenix.http.message.MsgCommentRequest;
import com.dradenix.http.message.bean.CommentMsgResp;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.stub.StubServer;
import com.dradenix.user.R;
import com.dradenix.user.message.MsgDetailActivity;
import com.dradenix.user.message.cell.CommentMsgCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A live-view message opens on its comment list from the stand-in; deleting a comment from its
 * long-press menu removes it from the list and from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgLiveViewCommentFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    private MsgLiveViewCommentFragment openComments() {
        Intent intent = new Intent(app, MsgDetailActivity.class)
                .putExtra(MsgDetailActivity.MSG_TYPE, 3)
                .putExtra(MsgDetailActivity.TYPE_COMMENT, 1);
        MsgDetailActivity activity = Robolectric.buildActivity(MsgDetailActivity.class, intent).setup().get();
        // Idling runs pending fragment transactions, so the child fragment is attached before the
        // child manager is searched; the first top-level fragment must be a MsgLiveViewFragment or
        // the cast throws.
        shadowOf(Looper.getMainLooper()).idle();
        MsgLiveViewFragment page = (MsgLiveViewFragment) activity.getSupportFragmentManager().getFragments().get(0);
        for (Fragment fragment : page.getChildFragmentManager().getFragments()) {
            if (fragment instanceof MsgLiveViewCommentFragment) {
                return (MsgLiveViewCommentFragment) fragment;
            }
        }
        // Reached only when no child fragment is a MsgLiveViewCommentFragment.
        throw new AssertionError("no comment page");
    }

    private static List<CommentMsgCell> comments(MsgLiveViewCommentFragment fragment) throws InterruptedException {
        // Waits on the initialized flag rather than on the cell count, so a list that loads empty
        // also ends the wait, after at most about 5 seconds.
        for (int i = 0; i < 500 && !fragment.initialized; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<CommentMsgCell> cells = new ArrayList<>();
        // Only CommentMsgCell rows are kept; any other cells in the adapter are not counted.
        for (Cell cell : fragment.adapter.getCells()) {
            if (cell instanceof CommentMsgCell) {
                cells.add((CommentMsgCell) cell);
            }
        }
        return cells;
    }

    private static List<Long> storedIds() {
        List<Long> ids = new ArrayList<>();
        // Each call builds a new request and runs it on the calling thread, returning the ids in
        // comment_list order.
        for (CommentMsgResp.CommentMsg msg : new MsgCommentRequest(true, 10, null, 0).executeSync().comment_list) {
            ids.add(msg.id);
        }
        return ids;
    }

    @Test
    public void aDeletedCommentLeavesTheListAndTheServer() throws InterruptedException {
        MsgLiveViewCommentFragment fragment = openComments();
        List<CommentMsgCell> before = comments(fragment);
        assertEquals(storedIds().size(), before.size());
        // The equal sizes show the screen matches the server; this check ensures there is a
        // comment to delete.
        assertTrue(before.size() > 0);
        CommentMsgCell first = before.get(0);
        // The id is read before deleting, so the server can be checked for it afterwards.
        long id = ((CommentMsgResp.CommentMsg) first.getData()).id;

        // The long-press handler creates newMsgDialog, whose delete view is clicked next; the
        // dialog does not exist until this call, so the order matters.
        fragment.onItemLongClick(first);
        fragment.newMsgDialog.deleteView.performClick();
        // Waits up to about 5 seconds while that same cell is still in the adapter.
        for (int i = 0; i < 500 && fragment.adapter.getCells().contains(first); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(fragment.adapter.getCells().contains(first));
        // A fresh request after the wait shows the delete reached the server, not only the
        // adapter.
        assertFalse(storedIds().contains(id));
    }

    @Test
    public void aRecreatedScreenShowsOnePage() {
        Intent intent = new Intent(app, MsgDetailActivity.class)
                .putExtra(MsgDetailActivity.MSG_TYPE, 3)
                .putExtra(MsgDetailActivity.TYPE_COMMENT, 1);
        ActivityController<MsgDetailActivity> controller = Robolectric.buildActivity(MsgDetailActivity.class, intent).setup();
        // recreate destroys the activity and builds a new one from its saved state, which restores
        // the fragment it held; adding the page again on top of that would leave two in the
        // container.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        int pages = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // Fragments are counted by the container id they were added to, so the nested comment
            // fragments and any others are ignored.
            if (fragment.getId() == R.id.rl_msg_container) {
                pages++;
            }
        }
        assertEquals(1, pages);
    }
}

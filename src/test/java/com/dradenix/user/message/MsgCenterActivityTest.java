/*
 * Builds the message centre activity against the StubServer and waits in openCentre until its
 * RecyclerView adapter has rows. Each row's NewMessage is then read through the MsgCell behind it.
 * One test checks the row count, the order of message types and a few fields. The other calls a
 * row's click handler directly and inspects the intent it starts.
 */
package com.dradenix.user.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.stub.StubServer;
import com.dradenix.user.R;
import com.dradenix.user.message.cell.MsgCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message centre lists the newest notice, live-view, follow, circle and feed message from the
 * stand-in, one row each, and a row opens the detail list of its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    /**
     * getAdapter is read before any wait, so the adapter must already be set after setup; the loop
     * then waits up to about 5 seconds for rows.
     */
    private CustomRecyclerAdapter openCentre(MsgCenterActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rv);
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (CustomRecyclerAdapter) list.getAdapter();
    }

    /**
     * Throws ClassCastException if the cell at that index is not a MsgCell.
     */
    private static NewMessage row(CustomRecyclerAdapter adapter, int index) {
        return ((MsgCell) adapter.getCell(index)).getData();
    }

    @Test
    public void eachKindShowsItsNewestMessage() throws InterruptedException {
        MsgCenterActivity activity = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        CustomRecyclerAdapter adapter = openCentre(activity);

        // Exactly five rows, one per message kind.
        assertEquals(5, adapter.getItemCount());
        // the rows are on the screen, below the title
        assertTrue(activity.findViewById(R.id.rv).getHeight() > 0);
        int[] kinds = new int[5];
        for (int i = 0; i < 5; i++) {
            kinds[i] = row(adapter, i).msgType;
        }
        // Arrays.toString gives a fixed text, so this checks both which types appear and their row
        // order.
        assertEquals("[1, 3, 5, 11, 15]", java.util.Arrays.toString(kinds));
        // followers: the newest follower is named first
        assertEquals("北国雪人", row(adapter, 2).nicks.get(0).nick);
        // The last row carries the subtitle of its message as the server sent it.
        assertEquals("记得加衣服", row(adapter, 4).subtitle);
    }

    @Test
    public void aRowOpensTheDetailOfItsKind() throws InterruptedException {
        MsgCenterActivity activity = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        CustomRecyclerAdapter adapter = openCentre(activity);

        ((MsgCell) adapter.getCell(3)).onClick(null);

        // onClick ran with a null view, so the handler works from the cell's data alone; the
        // intent carries that row's msgType, 11 for index 3 in the order checked above.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra(MsgDetailActivity.MSG_TYPE, -1));
    }
}

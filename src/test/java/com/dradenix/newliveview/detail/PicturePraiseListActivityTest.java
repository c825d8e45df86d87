/*
 * Checks PicturePraiseListActivity against StubServer. setUp initialises AppDelegate, grants
 * network permissions, starts StubServer and installs HttpListenerImpl on RequestManagerCenter.
 * One test likes picture 501 as user 1002 through ClickPraiseRequest and waits for its callback
 * before opening the list, so the list loads with that like already in place. The other opens
 * picture 502 and waits for the status layout to show its empty text. open builds the activity
 * with the picture id under PraiseListActivity.EXTRA_DATA_ID, idleUntil polls while running the
 * main looper, and showsText looks for a visible TextView with exactly the given text.
 */
package com.dradenix.newliveview.detail;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.ClickPraiseRequest;
import com.dradenix.http.snsforum.entity.ClickPraiseResult;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The like list of a picture, against the server stand-in: who liked it is listed, and a picture
 * nobody liked shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturePraiseListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about 5 s, running the main looper each time. On
        // timeout it returns without failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static PicturePraiseListActivity open(long pictureId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicturePraiseListActivity.class);
        intent.putExtra(PraiseListActivity.EXTRA_DATA_ID, pictureId);
        return Robolectric.buildActivity(PicturePraiseListActivity.class, intent).setup().get();
    }

    private static boolean showsText(View view, String text) {
        // Matches exact text only. A matching view that is not shown returns false, and the
        // parent's loop then goes on to the remaining children.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void whoLikedAPictureIsListed() throws Exception {
        // Signs in as 1002 through UserPageListsTest's helper, so the like is made by that user.
        com.dradenix.user.homepage.UserPageListsTest.login("1002");
        final AtomicReference<Object> liked = new AtomicReference<>();
        // The callback stores either the result or the exception, so the wait also ends on
        // failure.
        new ClickPraiseRequest(501, 0).execute(new MJBaseHttpCallback<ClickPraiseResult>() {
            @Override
            protected void onSuccess(ClickPraiseResult result) {
                liked.set(result);
            }

            @Override
            protected void onFailed(MJException e) {
                liked.set(e);
            }
        });
        idleUntil(() -> liked.get() != null);
        // Passes only for a ClickPraiseResult whose OK() is true; anything else that came back is
        // printed as the failure message.
        assertTrue(String.valueOf(liked.get()), liked.get() instanceof ClickPraiseResult && ((ClickPraiseResult) liked.get()).OK());

        PicturePraiseListActivity activity = open(501);
        final RecyclerView list = activity.findViewById(R.id.rv_praise_list);
        // Waits until the first load has filled the adapter.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // one row for the person who liked it, then the footer
        assertEquals(2, list.getAdapter().getItemCount());
        // Cell 0 is the liker's row, and the footer is the second counted item.
        assertTrue(((CustomRecyclerAdapter) list.getAdapter()).getCell(0) instanceof PraiseFriendCell);
    }

    @Test
    public void aPictureNobodyLikedShowsTheEmptyState() throws Exception {
        PicturePraiseListActivity activity = open(502);
        final View status = activity.findViewById(R.id.status_layout);
        // Waits until the empty text is actually visible in the status layout, not merely set.
        idleUntil(() -> showsText(status, "还没有赞过的人"));
        assertTrue(showsText(status, "还没有赞过的人"));
        RecyclerView list = activity.findViewById(R.id.rv_praise_list);
        // In the empty state the adapter has no items, not even the footer.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}

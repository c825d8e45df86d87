/*
 * Covers the subject pages under Robolectric with StubServer answering, after granting network
 * permissions and installing the HTTP listener. open builds SubjectActivity for an id and waits
 * until its CustomRecyclerAdapter has cells, which the tests read by position and class.
 * SubjectListActivity is checked by searching its view tree for the subjects' titles. The likes
 * check first calls SubjectPraiseRequest directly and waits for the callback, then opens
 * SubjectPraiseListActivity with the extras the subject page uses.
 */
package com.dradenix.newliveview.subject.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.view.ViewGroup;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.newliveview.subject.cell.DetailPictureCell;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A subject's page: its pictures and recommended subjects from the stand-in, and the comment box,
 * which refuses an empty comment; the list of subjects (router newlive/subjectList); and who liked a subject.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // as MJApplication does at start: without it the app's requests are never sent
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Puts the id as a long extra, then polls up to 500 times, 10 ms apart, until cells arrive. It
     * returns the activity either way, leaving a timeout to the assertions.
     */
    private SubjectActivity open(long subjectId) throws InterruptedException {
        Intent intent = new Intent(app, SubjectActivity.class).putExtra(SubjectActivity.EXTRA_DATA_SUBJECT_ID, subjectId);
        SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
        CustomRecyclerAdapter adapter = adapter(activity);
        for (int i = 0; i < 500 && adapter.getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Casts the recycler_view adapter to CustomRecyclerAdapter, whose getCell the tests use to
     * check cell classes.
     */
    private CustomRecyclerAdapter adapter(SubjectActivity activity) {
        return (CustomRecyclerAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
    }

    @Test
    public void aSubjectShowsItsPicturesThenItsCommentArea() throws InterruptedException {
        CustomRecyclerAdapter adapter = adapter(open(31));

        // cover, two pictures, likes, share, recommended subjects, ad, comment header, no-comment notice
        assertEquals(9, adapter.getItemCount());
        // Positions 1 and 2 hold the two pictures, right after the cover at 0.
        assertEquals(DetailPictureCell.class, adapter.getCell(1).getClass());
        assertEquals(DetailPictureCell.class, adapter.getCell(2).getClass());
    }

    @Test
    public void anEmptyCommentIsRefused() throws InterruptedException {
        SubjectActivity activity = open(32);

        // Sends with the comment box left untouched, so no text was entered.
        activity.findViewById(R.id.tv_send).performClick();

        assertEquals(app.getString(R.string.subject_comment_empty), latestToast());
    }

    /** The text of the last toast that ToastTool showed in its own view. */
    private static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(com.dradenix.tool.R.id.content)).getText().toString();
    }

    /**
     * Exact whole-text match, depth first; visibility is ignored.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSubjectListShowsEachSubjectWithItsBanner() throws InterruptedException {
        View root = Robolectric.buildActivity(SubjectListActivity.class).setup().get().getWindow().getDecorView();
        // Waits on one subject's title, then checks both titles.
        for (int i = 0; i < 500 && !shows(root, "第一场雪"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shows(root, "雨后的天空"));
        assertTrue(shows(root, "第一场雪"));
    }

    @Test
    public void whoLikedASubjectIsListed() throws Exception {
        // Holds whichever comes back, the result or the MJException, so the assert message can
        // print it.
        final java.util.concurrent.atomic.AtomicReference<Object> liked = new java.util.concurrent.atomic.AtomicReference<>();
        new com.dradenix.http.snsforum.SubjectPraiseRequest(33).execute(new com.dradenix.requestcore.MJBaseHttpCallback<com.dradenix.http.snsforum.entity.SubjectPraiseResult>() {
            @Override
            protected void onSuccess(com.dradenix.http.snsforum.entity.SubjectPraiseResult result) {
                liked.set(result);
            }

            @Override
            protected void onFailed(com.dradenix.requestcore.MJException e) {
                liked.set(e);
            }
        });
        for (int i = 0; i < 500 && liked.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // String.valueOf turns what came back into the failure message.
        assertTrue(String.valueOf(liked.get()), liked.get() instanceof com.dradenix.http.snsforum.entity.SubjectPraiseResult);

        // as the subject page's like row opens it
        Intent intent = new Intent(app, SubjectPraiseListActivity.class).putExtra("extra_data_type", 1).putExtra("extra_data_id", 33L);
        // Builds the like list straight from the intent above.
        RecyclerView list = Robolectric.buildActivity(SubjectPraiseListActivity.class, intent).setup().get().findViewById(R.id.rv_praise_list);
        // The same polling bound as open: 500 tries 10 ms apart.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // one row for the person who liked it, then the footer
        assertEquals(2, list.getAdapter().getItemCount());
        // Cell 0 must be a PraiseFriendCell, the person who liked the subject.
        assertTrue(((CustomRecyclerAdapter) list.getAdapter()).getCell(0) instanceof com.dradenix.newliveview.detail.PraiseFriendCell);
    }
}

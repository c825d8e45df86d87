/*
 * Exercises the forum's list screens under Robolectric against StubServer, with setUp signing in
 * user 101 and storing a session before every test. The helpers read what is on screen: texts
 * walks a view tree collecting visible TextView text, rows applies it to every row a list's
 * adapter builds, awaitRows polls until some row contains an expected string, and title finds the
 * view showing an exact text. Screens are opened through open. Navigation is checked by taking the
 * next started intent from the shadow activity and, where needed, building the target activity
 * from that intent. Tests assert both that expected rows appear and that rows of other circles,
 * cities or users do not.
 */
package com.dradenix.forum.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.forum.R;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forum's other lists against the server stand-in: the topic squares and a square's replies,
 * a city's topics, a tag's topics in its circle, a user's topics and comments, and reporting a
 * topic or silencing a user.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumListsTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
        AccountProvider.getInstance().saveLoginInfo("101", "13800000000", "token", false);
        new ProcessPrefer().setSessionId("session");
    }

    /**
     * Same polling as elsewhere: up to 500 rounds of a 10 ms sleep and a main-looper idle, ending
     * after about five seconds without failing.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first, parent before children. Only a TextView's own visibility is checked, and
     * recursion goes into every group, so a visible TextView inside a GONE parent is still
     * collected.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The text of every row the list's adapter makes. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // getView with a null convertView builds a new row for each position, so rows scrolled off
        // screen are read too. A missing adapter yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), out);
        }
        return out;
    }

    /**
     * seen keeps the last snapshot because the lambda cannot assign a local. The rows from the
     * final poll are returned even when expected never appeared, leaving the caller's asserts to
     * catch that.
     */
    private static List<String> awaitRows(Activity activity, int list, String expected) throws InterruptedException {
        final List<List<String>> seen = new ArrayList<>();
        await(() -> {
            seen.clear();
            seen.add(rows((ListView) activity.findViewById(list)));
            return seen.get(0).stream().anyMatch(row -> row.contains(expected));
        });
        return seen.get(0);
    }

    /**
     * Copies the extras onto an intent addressed to the screen and runs it through create, start
     * and resume.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtras(extras)).setup().get();
    }

    @Test
    public void theSquaresTabOpensASquareThatListsItsReplies() throws Exception {
        ForumMainActivity main = Robolectric.buildActivity(ForumMainActivity.class).setup().get();
        main.findViewById(R.id.tab_island).performClick();
        IslandFragment island = null;
        // The squares tab lives in a child fragment manager, so every top-level fragment's
        // children are searched. The last IslandFragment found wins, and if none exists squares
        // stays null and the wait below throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                island = tab instanceof IslandFragment ? (IslandFragment) tab : island;
            }
        }
        final IslandFragment squares = island;
        List<String> shown = new ArrayList<>();
        await(() -> {
            shown.clear();
            texts(squares.getView(), shown);
            return shown.contains("雨天日记");
        });
        assertTrue(shown.contains("晒晒今天的天空"));
        // Position 0 is the first square. The fragment is expected to start the square screen,
        // whose intent is read next.
        squares.onItemClick(null, null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        TopicSquareActivity square = Robolectric.buildActivity(TopicSquareActivity.class, next).setup().get();
        List<String> replies = awaitRows(square, R.id.topic_listview, "阴沉沉的，毛毛雨下了一整天。");
        assertTrue(replies.contains("这里天很蓝，有一点微风。"));
    }

    @Test
    public void aCirclesMastersListShowsItsAuthors() throws Exception {
        TopicListActivity circle = open(TopicListActivity.class, new Intent().putExtra("coterie_id", "1").putExtra("coterie_name", "天气杂谈"));
        // Tapping iv_celebraty should start the masters screen, which is then built from that very
        // intent.
        circle.findViewById(R.id.iv_celebraty).performClick();
        Intent next = shadowOf(circle).getNextStartedActivity();
        CelebrityActivity masters = Robolectric.buildActivity(CelebrityActivity.class, next).setup().get();
        List<String> shown = new ArrayList<>();
        await(() -> {
            shown.clear();
            texts(masters.getWindow().getDecorView(), shown);
            return shown.contains("看云的人");
        });
        assertTrue(shown.toString(), shown.contains("看云的人"));
    }

    @Test
    public void aCircleListsItsTopicsUnderItsName() throws Exception {
        Intent extras = new Intent().putExtra("coterie_id", "1").putExtra("coterie_name", "天气杂谈");
        TopicListActivity circle = open(TopicListActivity.class, extras);
        List<String> rows = awaitRows(circle, R.id.topic_listview, "今年的第一场雪");
        assertFalse(rows.contains("湖上的日落"));
        assertEquals("天气杂谈", ((TextView) circle.findViewById(R.id.tv_coterie_name)).getText().toString());

        // a tap on the topic's title opens the topic
        ListView list = circle.findViewById(R.id.topic_listview);
        View tapped = null;
        for (int i = 0; tapped == null && i < list.getAdapter().getCount(); i++) {
            tapped = title(list.getAdapter().getView(i, null, list), "今年的第一场雪");
        }
        // title returns the TextView itself, so the walk climbs to the first clickable ancestor,
        // where the row's click is handled. If no ancestor is clickable, getParent eventually
        // fails the cast or returns null.
        while (!tapped.isClickable()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        Intent next = shadowOf(circle).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5001", next.getStringExtra("topic_id"));
    }

    @Test
    public void aLongPressOnATopicShowsItsMenuWithoutOpeningIt() throws Exception {
        Intent extras = new Intent().putExtra("coterie_id", "1").putExtra("coterie_name", "天气杂谈");
        TopicListActivity circle = open(TopicListActivity.class, extras);
        ListView list = circle.findViewById(R.id.topic_listview);
        View[] row = new View[1];
        // Unlike rows, title here searches the ListView's laid-out children, so it finds the live
        // row whose press events reach the list. The array is a holder the lambda can assign.
        await(() -> (row[0] = title(list, "今年的第一场雪")) != null);
        View pressed = row[0];
        while (!pressed.isLongClickable()) {
            pressed = (View) pressed.getParent();
        }
        // A down, then one second of looper time, then an up at the same point: the gap exceeds
        // the long-press timeout, so a long press fires. The test then checks that a dialog is
        // showing and that no activity was started.
        long down = SystemClock.uptimeMillis();
        pressed.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pressed.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(circle).getNextStartedActivity());
    }

    @Test
    public void aUserWithoutCommentsIsToldSo() throws Exception {
        // other_topic marks this as another user's page, and user 103 has no comments in the data.
        MyTopicListActivity activity = open(MyTopicListActivity.class, new Intent().putExtra("sns_id", "103").putExtra("other_topic", true));
        activity.findViewById(R.id.comment_click_area).performClick();
        String none = activity.getString(R.string.no_topic);
        View[] footer = new View[1];
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MyCommentFragment && f.getView() != null) {
                    ListAdapter adapter = ((ListView) f.getView().findViewById(R.id.topic_listview)).getAdapter();
                    // The last adapter row is the list footer; the wait ends once it shows the
                    // no_topic text.
                    footer[0] = adapter.getView(adapter.getCount() - 1, null, null);
                }
            }
            return footer[0] != null && title(footer[0], none) != null;
        });
        assertTrue(title(footer[0], none) != null);
        assertEquals(View.VISIBLE, footer[0].getVisibility());
    }

    private static View title(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = title(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aCityListsOnlyTheTopicsOfItsForum() throws Exception {
        // Forum 101's list must contain its own topics and none from the circle data.
        List<String> rows = awaitRows(open(CityTopicActivity.class, new Intent().putExtra("forum_id", "101")), R.id.hot_topic_listview, "北京下雪了");
        assertTrue(rows.contains("大风过后的晴空"));
        assertFalse(rows.contains("今年的第一场雪"));
    }

    @Test
    public void aTagListsItsTopicsInItsCircleOnly() throws Exception {
        Intent extras = new Intent().putExtra("tag_id", "11").putExtra("tag_name", "雪").putExtra("coterie_id", "1");
        List<String> rows = awaitRows(open(SingleTagTopicListActivity.class, extras), R.id.topic_listview, "今年的第一场雪");
        assertFalse(rows.contains("北京下雪了"));
        assertFalse(rows.contains("春天去哪儿"));
    }

    @Test
    public void aUsersTopicsAndCommentsAreListed() throws Exception {
        MyTopicListActivity activity = open(MyTopicListActivity.class, new Intent().putExtra("sns_id", "101"));
        List<String> topics = awaitRows(activity, R.id.topic_listview, "春天去哪儿");
        assertFalse(topics.contains("湖上的日落"));
        // The comments tab reuses the same list id, so awaitRows reads the comment rows from it.
        activity.findViewById(R.id.comment_click_area).performClick();
        // a comment's row reads "reply to the author: text"
        assertTrue(awaitRows(activity, R.id.topic_listview, "颜色真美。").stream().anyMatch(row -> row.endsWith(": 颜色真美。")));
    }

    @Test
    public void aReportNeedsAReasonAndAUserIsSilencedOnlyOnce() throws Exception {
        ReportOrGagActivity report = open(ReportOrGagActivity.class, new Intent()
                .putExtra(ReportOrGagActivity.TYPE, ReportOrGagActivity.TYPE_REPORT).putExtra(ReportOrGagActivity.TOPIC_ID, "5001"));
        // Without a reason, commit only shows a toast. After a reason is checked and the click
        // gate has passed, the report finishes the screen with the success toast.
        report.findViewById(R.id.tv_commit).performClick();
        assertEquals(report.getString(R.string.please_select_reason), ShadowToast.getTextOfLatestToast());
        ((RadioButton) report.findViewById(R.id.rb_report_abuse)).setChecked(true);
        Thread.sleep(600); // the shared click gate lets one click through per 500 ms
        report.findViewById(R.id.tv_commit).performClick();
        await(report::isFinishing);
        assertEquals(report.getString(R.string.forum_report_topic_success), ShadowToast.getTextOfLatestToast());

        Intent gag = new Intent().putExtra(ReportOrGagActivity.TYPE, ReportOrGagActivity.TYPE_GAG).putExtra(ReportOrGagActivity.SNS_ID, "102");
        boolean[] finished = new boolean[2];
        // The same gag intent is sent twice for user 102. The first finishes its screen; the
        // second is refused and stays open with the failure toast. before captures the latest
        // toast, so the wait ends on either a new toast or finishing.
        for (int i = 0; i < 2; i++) {
            ReportOrGagActivity activity = open(ReportOrGagActivity.class, gag);
            ((RadioButton) activity.findViewById(R.id.rb_report_spam)).setChecked(true);
            Thread.sleep(600);
            activity.findViewById(R.id.tv_commit).performClick();
            String before = String.valueOf(ShadowToast.getTextOfLatestToast());
            await(() -> !before.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) || activity.isFinishing());
            finished[i] = activity.isFinishing();
        }
        assertTrue(finished[0]);
        assertFalse(finished[1]);
        assertEquals(report.getString(R.string.silenced_comment_fail), ShadowToast.getTextOfLatestToast());
    }
}

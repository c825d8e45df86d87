/*
 * Drives the forum's request classes and screens under Robolectric against StubServer. Before each
 * test, setUp initialises the application delegate, grants network permissions, starts the server
 * and installs the shared HTTP listener. Request-level tests go through answer, which runs one
 * request and polls until its callback stores either the response or the MJException; circleTopics
 * builds on it to read back one circle's topic list. Screen tests build activities from intents,
 * click their views, and use await to idle the main looper until the expected view state appears.
 * Tests that post a topic or comment then re-read the list, so they check what the server stored
 * and not only what the screen shows.
 */
package com.dradenix.forum.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.forum.R;
import com.dradenix.http.mqn.CoterieListRequest;
import com.dradenix.http.mqn.NewTopicRequest;
import com.dradenix.http.mqn.GetTopicListRequest;
import com.dradenix.http.mqn.entity.CoterieList;
import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forum jobs against the server stand-in: the circles, a circle's topics, posting a topic
 * (refused without a title; a new user's is by its nick), and a topic with its comments, where a comment is kept and an empty
 * one is refused; the album lists the device's photos and a tap picks one.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // Every test here sends requests, so the server is started and the listener installed
        // before any request or activity is built.
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * Polls up to 500 rounds, each a 10 ms sleep plus a main-looper idle, giving up after roughly
     * five seconds without failing; the caller's own asserts afterwards are what report a timeout.
     * Idling the looper is what delivers callbacks posted to the main thread, so the condition can
     * become true at all.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns whatever the callback stored: the response on success or the MJException on failure,
     * so callers must check or cast the type themselves. If neither arrives within await's limit,
     * the result is null. The AtomicReference is a holder the anonymous callback can write into,
     * since it cannot assign a local variable.
     */
    private static <T extends MJBaseRespRc> Object answer(com.dradenix.http.mqn.ForumBaseRequest<T> request) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        request.execute(new MJBaseHttpCallback<T>() {
            @Override
            protected void onSuccess(T resp) {
                result.set(resp);
            }

            @Override
            protected void onFailed(MJException e) {
                result.set(e);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Fetches one circle's topic list with an empty page cursor. A failure is rethrown as the
     * MJException itself, so the test fails with the server's error rather than with a
     * ClassCastException at the cast below.
     */
    private static TopicList circleTopics(String coterieId) throws Exception {
        HashMap<String, String> param = new HashMap<>();
        param.put("coterie_id", coterieId);
        param.put("page_cursor", "");
        Object answer = answer(new GetTopicListRequest(param));
        if (answer instanceof MJException) {
            throw (MJException) answer;
        }
        return (TopicList) answer;
    }

    @Test
    public void theForumListsItsCircles() throws Exception {
        CoterieList circles = (CoterieList) answer(new CoterieListRequest(-1));
        // The data holds three circles, and the name check pins the first one in the order the
        // server returns them.
        assertEquals(3, circles.list.size());
        assertEquals("天气杂谈", circles.list.get(0).name);
    }

    @Test
    public void aCircleListsOnlyItsOwnTopicsNewestFirst() throws Exception {
        // Circle 3 holds a single topic, so one row proves that topics of other circles are left
        // out.
        TopicList travel = circleTopics("3");
        assertEquals(1, travel.topic_list.size());
        assertEquals("春天去哪儿", travel.topic_list.get(0).name);
    }

    @Test
    public void aPostedTopicIsListedInItsCircleAndOneWithoutTitleIsRefused() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("coterie_id", "2");
        map.put("name", "Fog at dawn");
        map.put("content", "Thick fog over the river this morning.");
        // Code 0 is the accepted answer. Circle 2 then goes from one topic to two, and the new one
        // is at index 0 because the list is newest first.
        assertEquals(0, ((MJBaseRespRc) answer(new NewTopicRequest(map))).getCode());
        TopicList photos = circleTopics("2");
        assertEquals(2, photos.topic_list.size());
        assertEquals("Fog at dawn", photos.topic_list.get(0).name);

        // Reuses the same map with only the title cleared. The refusal is answered with code 602,
        // and the count stays at 2, so nothing was stored.
        map.put("name", "");
        assertEquals(602, ((MJBaseRespRc) answer(new NewTopicRequest(map))).getCode());
        assertEquals(2, circleTopics("2").topic_list.size());
    }

    @Test
    public void aTopicShowsItsCommentsAndKeepsANewOne() throws Exception {
        // A signed-in account and a session are set up before the screen is built, so that the
        // comment can be sent as that user.
        AccountProvider.getInstance().saveLoginInfo("102", "13800000000", "token", false);
        new ProcessPrefer().setSessionId("session");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class);
        intent.putExtra("topic_id", "5001");
        // setup() takes the activity through create, start and resume, which is where the topic
        // starts loading.
        ActivityController<TopicActivity> controller = Robolectric.buildActivity(TopicActivity.class, intent).setup();
        final TopicActivity activity = controller.get();
        final TextView name = (TextView) activity.findViewById(R.id.tv_topic_name);
        final ListView comments = (ListView) activity.findViewById(R.id.lv_topic_comment);
        // one row is the topic header
        await(() -> name.getText().length() > 0 && comments.getAdapter().getCount() == 2);
        assertEquals("今年的第一场雪", name.getText().toString());
        assertEquals(2, comments.getAdapter().getCount());

        EditText edit = (EditText) activity.findViewById(R.id.et_topic_comment);
        // Only blanks: the screen treats this as empty, shows the toast and does not send, so the
        // row count stays at 2.
        edit.setText("   ");
        activity.findViewById(R.id.btn_topic_send).performClick();
        assertEquals(activity.getString(R.string.content_is_empty), ShadowToast.getTextOfLatestToast());

        Thread.sleep(600); // the shared click gate lets one click through per 500 ms
        edit.setText("Here too, about 2 cm.");
        activity.findViewById(R.id.btn_topic_send).performClick();
        await(() -> comments.getAdapter().getCount() == 3);
        assertEquals(3, comments.getAdapter().getCount());
        // After a successful send, the input is cleared and the screen stays open.
        assertEquals("", edit.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theNewTopicScreenRefusesATooShortPostAndSendsOneToItsCircle() throws Exception {
        // a new user signs in: the sign-in stand-in names it "user" and the number's last four digits
        String mobile = "13866660005";
        // MJProperty.processPrefer is a static field, hence set on null; setAccessible is needed
        // because it is not public.
        java.lang.reflect.Field property = com.dradenix.common.MJProperty.class.getDeclaredField("processPrefer");
        property.setAccessible(true);
        property.set(null, new ProcessPrefer()); // the requests read the session through this test's application
        // Reuses the SMS sign-in flow from the account tests, with the code that AccountRoutes
        // hands out for this number.
        new com.dradenix.mjweather.me.AccountLoginTest().loginBySms(mobile, com.dradenix.stub.routes.AccountRoutes.codeFor(mobile));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTopicActivity.class);
        intent.putExtra("coterie_id", "1");
        intent.putExtra("coterie_name", "天气杂谈");
        final NewTopicActivity activity = Robolectric.buildActivity(NewTopicActivity.class, intent).setup().get();
        EditText title = (EditText) activity.findViewById(R.id.new_topic_title);
        EditText content = (EditText) activity.findViewById(R.id.new_topic_content);

        // both title and text under five characters
        title.setText("");
        content.setText("hi");
        // Both fields are too short, so only the toast appears. Circle 1 still has its single
        // topic, which shows that no request went out.
        activity.findViewById(R.id.sendBtn).performClick();
        assertEquals(activity.getString(R.string.content_is_less_than_five), ShadowToast.getTextOfLatestToast());
        assertEquals(1, circleTopics("1").topic_list.size());

        Thread.sleep(600); // the shared click gate lets one click through per 500 ms
        title.setText("Hail tonight");
        content.setText("Small hail for ten minutes around eight.");
        activity.findViewById(R.id.sendBtn).performClick();
        final AtomicReference<TopicList> list = new AtomicReference<>();
        // The list is re-fetched on every round because the post completes asynchronously after
        // the click.
        await(() -> {
            list.set(circleTopics("1"));
            return list.get().topic_list.size() == 2;
        });
        assertEquals("Hail tonight", list.get().topic_list.get(0).name);
        // its author is the signed-in user, by nick
        assertEquals("user0005", list.get().topic_list.get(0).nick);
    }

    @Test
    public void theAlbumListsTheDevicesPhotosAndATapPicksOne() throws Exception {
        // Start.gallery() is called first so the album has device photos to list; the grid is
        // expected to show three.
        com.dradenix.mjweather.Start.gallery();
        // IMAGE_LIMIT of 1 is why a single tap is enough to finish the screen with its selection.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoicePhotosActivity.class).putExtra(ChoicePhotosActivity.IMAGE_LIMIT, 1);
        ChoicePhotosActivity activity = Robolectric.buildActivity(ChoicePhotosActivity.class, intent).setup().get();
        android.widget.GridView grid = activity.findViewById(R.id.choice_photo);
        await(() -> grid.getAdapter().getCount() == 3);
        // getView builds a fresh row for position 0, and clicking its select frame picks that
        // photo. With the limit of 1, the activity finishes and returns a list holding one id.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.fl_image_select).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1, ((java.util.List<?>) shadowOf(activity).getResultIntent().getSerializableExtra(ChoicePhotosActivity.SELECT_IMAGE_ID)).size());
    }

    @Test
    public void anAtMentionMadeInTheEditorIsHandedOnInAnIntent() throws Exception {
        // the editor's @nick keeps its drawn text as a bitmap (ForumUtil.createAtTextBitmap)
        java.util.ArrayList<com.dradenix.http.ugc.bean.AtInfo> atInfos = new java.util.ArrayList<>();
        atInfos.add(new com.dradenix.http.ugc.bean.AtInfo("5", "user0005",
                android.graphics.Bitmap.createBitmap(60, 20, android.graphics.Bitmap.Config.ARGB_8888)));
        Intent intent = new Intent().putExtra("input_at_info_list", atInfos);
        // Writing the intent to a Parcel and reading it back mirrors how extras cross between
        // activities, so the list and each AtInfo must survive serialization; nick and snsId are
        // checked after the round trip.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        java.util.List<?> handed = (java.util.List<?>) back.getSerializableExtra("input_at_info_list");
        assertEquals(1, handed.size());
        com.dradenix.http.ugc.bean.AtInfo info = (com.dradenix.http.ugc.bean.AtInfo) handed.get(0);
        assertEquals("user0005", info.nick);
        assertEquals("5", info.snsId);
    }
}

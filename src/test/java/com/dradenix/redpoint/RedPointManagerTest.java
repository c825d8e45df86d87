/*
 * Checks how RedPointManager turns message counts into badge values, read back through BadgeUtil.
 * One test goes over the network: it wipes StubServer's record of cleared ids, requests counts and
 * waits for the badges. It then clears an id and asks again, to see the server keep it cleared.
 * The other tests feed AvatarRedPointResp objects straight to applyCounts and check the Me-tab and
 * message-centre totals, the ad flag's dot, and the picture form of an ad badge.
 */
package com.dradenix.redpoint;

import android.Manifest;
import android.content.Context;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeUtil;
import com.dradenix.http.ugc.bean.AvatarRedPointResp;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RedPointManagerTest {

    private Context context;
    private RedPointManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppDelegate.init(context, false);
        // granted on install, as the manifest asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        manager = RedPointManager.getInstance();
    }

    /** The stand-in keeps clear times for the whole run; other tests' screens clear red points too. */
    private static void forgetClearTimes() throws Exception {
        // The field is reached by name through reflection, so a rename in WidgetsRoutes makes this
        // throw NoSuchFieldException rather than silently skip the reset.
        java.lang.reflect.Field cleared = Class.forName("com.dradenix.stub.routes.WidgetsRoutes").getDeclaredField("sCleared");
        cleared.setAccessible(true);
        ((java.util.Map<?, ?>) cleared.get(null)).clear();
    }

    private int badge(BadgeEvent.TYPE type) {
        return BadgeUtil.getBadgeNum(context, type);
    }

    /** Waits on the main looper until the badge shows the value, as the request answers. */
    private void awaitBadge(BadgeEvent.TYPE type, int value) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s; the final assertEquals then reports the value
        // actually shown if the expected one never arrives.
        for (int i = 0; i < 100 && badge(type) != value; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(value, badge(type));
    }

    @Test
    public void countsComeFromTheServerAndAClearedIdStaysClearedThere() throws Exception {
        StubServer.start();
        forgetClearTimes();
        manager.requestAvatarRedPoint();
        awaitBadge(BadgeEvent.TYPE.MESSAGE_NUM_FORUM, 3);
        assertEquals(3, badge(BadgeEvent.TYPE.MESSAGE_LIVEVIEW_COUNT));
        assertEquals(BadgeUtil.BADGE_DOT, badge(BadgeEvent.TYPE.NEWLIVEVIEW_INDIVIDUATION));

        manager.clearRedPoint(11);
        assertEquals(0, badge(BadgeEvent.TYPE.MESSAGE_NUM_FORUM));
        // Pauses before asking again so the clear can reach StubServer; the second answer must
        // then bring the feed badge its 1 while the forum badge stays at 0.
        Thread.sleep(300);
        manager.requestAvatarRedPoint();
        awaitBadge(BadgeEvent.TYPE.MESSAGE_NUM_FEED, 1);
        assertEquals(0, badge(BadgeEvent.TYPE.MESSAGE_NUM_FORUM));
    }

    /**
     * Sets only the four counts the tests vary, in this argument order: notice goes to
     * new_message_xiaomo_count and xiaomo to message_count.
     */
    private static AvatarRedPointResp counts(int notice, int forum, int fans, int xiaomo) {
        AvatarRedPointResp resp = new AvatarRedPointResp();
        resp.new_message_xiaomo_count = notice;
        resp.new_message_topic_count = forum;
        resp.newFollowed_count = fans;
        resp.message_count = xiaomo;
        return resp;
    }

    @Test
    public void messageCentreShowsOnlyWhatCameAfterItWasOpened() {
        manager.applyCounts(counts(1, 2, 3, 0));
        // The Me-tab and message-centre badges both show the sum of the four counts: 1 + 2 + 3 + 0
        // = 6.
        assertEquals(6, badge(BadgeEvent.TYPE.MESSAGE_MINE));
        assertEquals(6, badge(BadgeEvent.TYPE.MESSAGE_NUM_MY));

        manager.clearRedPointAndSync(20, false);
        assertEquals(0, badge(BadgeEvent.TYPE.MESSAGE_MINE));
        assertEquals(3, badge(BadgeEvent.TYPE.MESSAGE_NUM_NEW_FANS));

        manager.applyCounts(counts(1, 4, 3, 0));
        // The centre was opened at a total of 6, so the new total 1 + 4 + 3 + 0 = 8 shows as 8 - 6
        // = 2, only what came in since.
        assertEquals(2, badge(BadgeEvent.TYPE.MESSAGE_MINE));
        // Reading a category lowers the total under the mark: nothing new shows.
        manager.clearRedPointAndSync(11, false);
        manager.applyCounts(counts(1, 0, 3, 0));
        // Here the total is 1 + 0 + 3 + 0 = 4, and the badge is expected at 0, never below it.
        assertEquals(0, badge(BadgeEvent.TYPE.MESSAGE_MINE));
    }

    @Test
    public void meTabShowsADotForTheAdFlagWhenNoCountIsPending() {
        manager.applyCounts(counts(0, 0, 0, 0));
        manager.setMyRedPointFlag(true);
        // With every count at 0 the ad flag alone gives the Me tab BADGE_DOT. Once a count of 2
        // arrives, the number replaces the dot, and clearing the flag with no counts leaves 0.
        assertEquals(BadgeUtil.BADGE_DOT, badge(BadgeEvent.TYPE.MESSAGE_NUM_MY));
        manager.applyCounts(counts(0, 0, 0, 2));
        assertEquals(2, badge(BadgeEvent.TYPE.MESSAGE_NUM_MY));
        manager.setMyRedPointFlag(false);
        manager.applyCounts(counts(0, 0, 0, 0));
        assertEquals(0, badge(BadgeEvent.TYPE.MESSAGE_NUM_MY));
    }

    @Test
    public void adBadgeKeepsItsPictureFormAndIsClearedByItsId() {
        // The picture form is set first so the next call can be seen keeping it; TAOBAO has none
        // and gets the plain BADGE_DOT.
        BadgeUtil.setBadgeNum(context, BadgeEvent.TYPE.MESSAGE_NUM_AD, BadgeUtil.BADGE_DOT_IMAGE);
        manager.updateAdBadge(true, BadgeEvent.TYPE.MESSAGE_NUM_AD);
        assertEquals(BadgeUtil.BADGE_DOT_IMAGE, badge(BadgeEvent.TYPE.MESSAGE_NUM_AD));
        manager.updateAdBadge(true, BadgeEvent.TYPE.MESSAGE_NUM_TAOBAO);
        assertEquals(BadgeUtil.BADGE_DOT, badge(BadgeEvent.TYPE.MESSAGE_NUM_TAOBAO));

        manager.clearRedPointAndSync(14, false);
        assertEquals(0, badge(BadgeEvent.TYPE.MESSAGE_NUM_AD));
    }
}

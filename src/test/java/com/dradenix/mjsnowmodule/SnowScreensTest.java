/*
 * Runs the snow screens as real Activities under Robolectric, with ScreenText.network() preparing
 * the network before each test and ScreenText.await waiting until given text shows. The first test
 * takes a user without membership to the membership offer. The second stores a member's record,
 * login and a cached located place, then walks entry, create and edit screens and switches the
 * place off. Robolectric starts no activity by itself, so each next screen is built from the
 * intent the previous one recorded. tearDown removes the member record and clears
 * HistoryLocationHelper's cache, which would otherwise leak into later tests.
 */
package com.dradenix.mjsnowmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dradenix.ScreenText;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.member.MemberOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The snow entry screen against the server stand-in: it asks the stand-in whether the user's place
 * is subscribed, and a user without membership who taps subscribe is offered membership; a member
 * subscribes the place the weather page located, and switches it off.
 */
@RunWith(RobolectricTestRunner.class)
public class SnowScreensTest {

    @Before
    public void setUp() throws Exception {
        ScreenText.network();
    }

    /** A member's account: only this test's own call makes it; no stand-in grants membership. */
    private static final String MEMBER = "snow-member";

    @After
    public void tearDown() throws Exception {
        UserInfoSQLiteManager.getInstance(RuntimeEnvironment.getApplication()).deleteUserInfo(MEMBER);
        // the location helper keeps the last place for two minutes, past this test's end
        Field cache = HistoryLocationHelper.class.getDeclaredField("cache");
        // getDeclaredField plus setAccessible reach the field whatever its visibility; it is
        // static, so get(null) reads it without an instance, and clear() drops the places of every
        // source.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void theEntryOffersSubscribingAndMembershipToAUserWithoutIt() throws Exception {
        Activity activity = Robolectric.buildActivity(SnowEntryActivity.class).setup().get();
        String add = activity.getString(R.string.entry_add_push);
        // The entry button is read only after its label has appeared; reading it earlier could see
        // text that has not loaded yet.
        ScreenText.await(activity, add);
        TextView push = activity.findViewById(R.id.tv_snow_push);
        assertEquals(add, push.getText().toString());
        push.performClick();
        // The click's work is posted to the main looper, so it is idled before reading the next
        // started activity. Without membership the tap leads to MemberOrderActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MemberOrderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMemberSubscribesTheLocatedPlaceAndSwitchesItOff() throws Exception {
        UserInfo member = new UserInfo();
        member.sns_id = MEMBER;
        member.is_vip = "1";
        member.is_expire = "0";
        // signed as the membership service signs it
        member.vip_md5 = member.getVipMD5();
        UserInfoSQLiteManager.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(member);
        AccountProvider.getInstance().saveLoginInfo(MEMBER, "13800000000", "token", true);
        // the place the weather page located before
        MJLocation here = new MJLocation("amap");
        here.setAddress("北京市东城区");
        here.setLatitude(39.93);
        here.setLongitude(116.42);
        HistoryLocationHelper.setNewLocation(RuntimeEnvironment.getApplication(), MJLocationSource.AMAP_LOCATION, here);
        // setNewLocation may store the place asynchronously, so this waits up to about five
        // seconds for getHistoryLocation to return it before the entry screen reads it.
        for (int i = 0; i < 500 && HistoryLocationHelper.getHistoryLocation(RuntimeEnvironment.getApplication(), MJLocationSource.AMAP_LOCATION) == null; i++) {
            Thread.sleep(10);
        }

        Activity entry = Robolectric.buildActivity(SnowEntryActivity.class).setup().get();
        ScreenText.await(entry, entry.getString(R.string.entry_add_push));
        // For the member the same button opens SnowCreateSubscribeActivity, not the membership
        // offer.
        entry.findViewById(R.id.tv_snow_push).performClick();
        Intent create = shadowOf(entry).getNextStartedActivity();
        assertEquals(SnowCreateSubscribeActivity.class.getName(), create.getComponent().getClassName());
        Activity createScreen = Robolectric.buildActivity(SnowCreateSubscribeActivity.class, create).setup().get();
        createScreen.findViewById(R.id.tv_open_push).performClick();
        Intent edit = null;
        // The edit screen is started only after the open-push request answers, so this idles and
        // polls getNextStartedActivity for up to about five seconds.
        for (int i = 0; i < 500 && edit == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            edit = shadowOf(createScreen).getNextStartedActivity();
        }
        Activity editScreen = Robolectric.buildActivity(SnowEditSubscribeActivity.class, edit).setup().get();
        assertTrue(ScreenText.await(editScreen, "北京市东城区").contains("北京市东城区"));
        // switched off, the place's pushes can be switched on again
        TextView control = editScreen.findViewById(R.id.tv_control_push);
        String open = editScreen.getString(R.string.open_push);
        editScreen.findViewById(R.id.rl_control_push_layout).performClick();
        // Switching off is asynchronous. contentEquals compares the label String with the
        // TextView's CharSequence until the control shows the open-push text.
        for (int i = 0; i < 500 && !open.contentEquals(control.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(open, control.getText().toString());
    }
}

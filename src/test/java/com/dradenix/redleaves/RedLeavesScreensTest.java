/*
 * Drives the red-leaf activities and one of their fragments under Robolectric, with
 * ScreenText.network called and city 101 set up before each test and removed after it. Each test
 * builds a screen from an Intent made by forBeijing and reads its text through ScreenText.await
 * until the spot names it expects appear. It then checks titles, the next started activity, search
 * narrowing, the empty state and the subscribe buttons. The member test depends on its order:
 * session and login are saved first, a spot is subscribed from the search screen, and then two
 * fresh list screens read back the subscribed and the cancelled state. row walks a view tree to
 * find the list row that holds a name.
 */
package com.dradenix.redleaves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.ScreenText;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.redleaves.entity.Spot;
import com.dradenix.member.MemberOrderActivity;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.redleaves.fragment.RedLeavesSceneFragment;
import com.dradenix.titlebar.MJTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The red-leaf screens against the server stand-in, for a user in Beijing, whose spots are the
 * Fragrant Hills and the Badaling ridge: the main screen's list and forecast map, one spot's page,
 * the city's and the nearby lists, and subscribing, which a user without membership meets as the
 * members' offer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RedLeavesScreensTest {
    @Before
    public void setUp() throws Exception {
        ScreenText.network();
        // City 101 is the id forBeijing puts into every Intent, so the screens look up this city.
        // tearDown removes it with noCity so that it does not carry into later tests.
        ScreenText.city(101, "北京");
    }

    @After
    public void tearDown() {
        ScreenText.noCity(101);
    }

    /**
     * Builds the Intent each screen reads its city from: city_id 101, matching setUp, and
     * is_location false. Callers add screen-specific extras, such as attraction_id or not_guide,
     * to the returned Intent.
     */
    private static Intent forBeijing(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("city_id", 101).putExtra("is_location", false);
    }

    @Test
    public void theMainScreenListsTheCitysSpots() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the lookups below.
        Activity activity = Robolectric.buildActivity(RedLeavesActivity.class).setup().get();
        assertTrue(ScreenText.await(activity, "香山公园").contains("香山公园"));
        // the page names itself in its title bar
        assertEquals("赏红叶", ((MJTitleBar) activity.findViewById(R.id.mLeafTitleBar)).getTitleText());
        // a spot's row opens that spot's page
        View row = activity.getWindow().getDecorView().findViewWithTag(3001);
        // The row was found by view tag 3001. Clicking it should start the detail screen, and
        // getNextStartedActivity reads the Intent that was started without launching that
        // activity.
        row.performClick();
        assertEquals(RedLeavesDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the forecast tab of the map shows the forecast picture
        activity.findViewById(R.id.map_type_forecast).performClick();
        ImageView forecast = activity.findViewById(R.id.forecast_img);
        // Polls up to 300 times, 10 ms apart, which is about 3 s. Each round drains the main
        // looper so posted work can run, and the loop stops as soon as the ImageView has a
        // drawable.
        for (int i = 0; i < 300 && forecast.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The check is for a BitmapDrawable, not just a non-null one, so a drawable of any other
        // type fails it.
        assertTrue(forecast.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aSpotsPageShowsThatSpot() throws Exception {
        // attraction_id 3002 selects the spot whose name and title are checked below.
        Intent intent = forBeijing(RedLeavesDetailActivity.class).putExtra("attraction_id", 3002);
        Activity activity = Robolectric.buildActivity(RedLeavesDetailActivity.class, intent).setup().get();
        assertTrue(ScreenText.await(activity, "八达岭红叶岭").contains("八达岭红叶岭"));
        assertEquals("景点详情", ((MJTitleBar) activity.findViewById(R.id.view_spot_detail_title)).getTitleText());
    }

    @Test
    public void theCitysListNarrowsToANameTypedIntoItsSearch() throws Exception {
        Activity activity = Robolectric.buildActivity(LeafCountryActivity.class, forBeijing(LeafCountryActivity.class)).setup().get();
        // The test waits on the second spot's name but asserts the first, so both rows are loaded
        // before any search text is typed.
        assertTrue(ScreenText.await(activity, "八达岭红叶岭").contains("香山公园"));
        ((EditText) activity.findViewById(R.id.mEditTextView)).setText("香山");
        // The false form of await is used here, where 八达岭红叶岭 is expected to leave the list. The
        // narrowed text must keep 香山公园 and drop the other spot.
        String shown = ScreenText.await(activity, "八达岭红叶岭", false);
        assertTrue(shown.contains("香山公园"));
        assertFalse(shown.contains("八达岭红叶岭"));
    }

    @Test
    public void aSearchAfterOneThatFoundNothingShowsItsSpots() throws Exception {
        Activity activity = Robolectric.buildActivity(LeafCountryActivity.class, forBeijing(LeafCountryActivity.class)).setup().get();
        assertTrue(ScreenText.await(activity, "八达岭红叶岭").contains("香山公园"));
        EditText search = activity.findViewById(R.id.mEditTextView);
        // A name that matches nothing empties the list first. The second search then checks that
        // the list fills again instead of staying empty.
        search.setText("没有这个景点");
        assertFalse(ScreenText.await(activity, "香山公园", false).contains("香山公园"));
        search.setText("香山");
        assertTrue(ScreenText.await(activity, "香山公园").contains("香山公园"));
    }

    @Test
    public void theNearbyListShowsTheCitysSpots() throws Exception {
        Activity activity = Robolectric.buildActivity(LeafNearbyActivity.class, forBeijing(LeafNearbyActivity.class)).setup().get();
        String shown = ScreenText.await(activity, "八达岭红叶岭");
        assertTrue(shown.contains("香山公园") && shown.contains("八达岭红叶岭"));
        // 岳麓山 is not one of the two spots expected here, so its absence shows that the list holds
        // only the city's spots.
        assertFalse(shown.contains("岳麓山"));
    }

    /** Turned while offline, the nearby list shows the spots it had, under their one label. */
    @Test
    public void theNearbyListTurnedOfflineKeepsOneLabel() throws Exception {
        ActivityController<LeafNearbyActivity> controller = Robolectric.buildActivity(LeafNearbyActivity.class,
                forBeijing(LeafNearbyActivity.class)).setup();
        ScreenText.await(controller.get(), "八达岭红叶岭");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees itself as offline. recreate() then rebuilds the
        // activity as a configuration change would, and the spots must still show under the label.
        shadowOf(manager).setActiveNetworkInfo(null);
        controller.recreate();
        String shown = ScreenText.await(controller.get(), "八达岭红叶岭");
        String label = "为你优选附近300km景区";
        assertTrue(shown.contains("香山公园"));
        // Equal first and last indexes mean the label appears at most once. A repeated header
        // after the recreate would give two different indexes.
        assertEquals(shown.indexOf(label), shown.lastIndexOf(label));
    }

    /** A list of spots given none says that it has nothing to show, with a tap to refresh. */
    @Test
    public void aSpotListWithoutSpotsSaysItIsEmpty() throws Exception {
        // A bare FragmentActivity hosts the fragment, so only the fragment's own handling of an
        // empty spot_list is exercised.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RedLeavesSceneFragment fragment = new RedLeavesSceneFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("spot_list", new ArrayList<Spot>());
        fragment.setArguments(arguments);
        // commitNow attaches the fragment synchronously under android.R.id.content, so its view
        // exists before await reads the screen.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(ScreenText.await(host, "暂无数据").contains("点击刷新"));
    }

    @Test
    public void subscribingOffersMembershipToAUserWithoutIt() throws Exception {
        Activity activity = Robolectric.buildActivity(RedLeavesSubscribeGuideActivity.class,
                forBeijing(RedLeavesSubscribeGuideActivity.class)).setup().get();
        // Draining the main looper lets work the screen has posted finish before the subscribe
        // button is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.goto_subscribe).performClick();
        assertEquals(MemberOrderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A member (signed in and made a member by the test itself: no stand-in grants membership)
     * subscribes a spot from the subscription search; the stand-in keeps it, the member's list
     * shows it subscribed, and cancelled there it is only recommended again.
     */
    @Test
    public void aMemberSubscribesASpotThatTheListThenShows() throws Exception {
        // The session and the login are saved before any screen is built, so every screen in this
        // test starts with them.
        new ProcessPrefer().setSessionId("leaf-session");
        AccountProvider.getInstance().saveLoginInfo("leaf-member", "13800000000", "token", true);
        Activity search = Robolectric.buildActivity(RedLeavesSceneSearchActivity.class,
                forBeijing(RedLeavesSceneSearchActivity.class)).setup().get();
        ScreenText.await(search, "香山公园");
        // cancel_subscribe is the text the button shows once a spot is subscribed. It serves as
        // the done signal for the click and as the label expected on the list screen.
        String cancel = search.getString(R.string.cancel_subscribe);
        // row narrows the lookup to the row that holds 香山公园, so the button found belongs to that
        // spot and not to another row with the same view id.
        TextView subscribe = row(search.getWindow().getDecorView(), "香山公园").findViewById(R.id.red_leaves_scene_subscribe);
        subscribe.performClick();
        // Polls up to 500 times, 10 ms apart, until the button reads the cancel text. The list
        // screen is built only after this, so it reads the subscription once it has been kept.
        for (int i = 0; i < 500 && !cancel.contentEquals(subscribe.getText()); i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The not_guide extra, which subscribingOffersMembershipToAUserWithoutIt does not set, is
        // set to true here.
        Activity list = Robolectric.buildActivity(RedLeavesSubscribeGuideActivity.class,
                forBeijing(RedLeavesSubscribeGuideActivity.class).putExtra("not_guide", true)).setup().get();
        ScreenText.await(list, "香山公园");
        TextView listed = row(list.getWindow().getDecorView(), "香山公园").findViewById(R.id.red_leaves_scene_subscribe);
        assertEquals(cancel, listed.getText().toString());

        // The cancel click is made on the list screen. A third, fresh screen is then built so that
        // the state is read back from the server and not from this screen's own button.
        listed.performClick();
        Activity after = Robolectric.buildActivity(RedLeavesSubscribeGuideActivity.class,
                forBeijing(RedLeavesSubscribeGuideActivity.class).putExtra("not_guide", true)).setup().get();
        ScreenText.await(after, "香山公园");
        assertEquals(after.getString(R.string.subscribe), ((TextView) row(after.getWindow().getDecorView(), "香山公园")
                .findViewById(R.id.red_leaves_scene_subscribe)).getText().toString());
    }

    /** The row of a list that shows the text. */
    private static View row(View view, String text) {
        // A match is a view whose direct parent is a RecyclerView and whose text contains the
        // name. Because a view is tested before its children, the whole row is returned and not a
        // label inside it. The method returns null when no row matches.
        if (view.getParent() instanceof RecyclerView && ScreenText.of(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

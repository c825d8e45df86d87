/*
 * Drives ad clicks through Robolectric and checks which page each click starts and what that page
 * shows. setUp initialises AppDelegate, grants network permissions, starts StubServer and marks
 * the tutorial agreement as shown, so ad requests are answered locally from the first test on.
 * tapAd is the shared path: it loads a position's ad into a CommonAdView, pumps the main looper
 * until the listener reports visible or gone, clicks, and returns the next started Intent. Most
 * tests then build the target activity from that Intent, sometimes after rewriting its card
 * extras, and inspect its views; the last test uses the adapter alone.
 */
package com.dradenix.mjad.nativepage;

import com.dradenix.ScreenText;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.stub.StubServer;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An ad whose click opens a native page opens it with the ad's cards, as the stand-in's ads say:
 * "a01" (the top icon's) the page of its cards, which closes from its close button, "a02" at the
 * top banner its video above its web page.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNativePagesTest {

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        // Grants both network permissions on the shadowed application, so code that checks them
        // finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        // Writes the tutorial-agreed flag to preferences before any test loads an ad.
        new DefaultPrefer().setTutorialAgreeShown();
    }

    /** The ad of the position, shown on a screen, tapped on its view of the given id (NO_ID: the ad's view). */
    private static Intent tapAd(AdCommonInterface.AdPosition position, int clickable) throws Exception {
        // A plain Activity run through setup() hosts the ad view, so the view is attached to a
        // resumed window when it loads.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonAdView view = new CommonAdView(activity);
        activity.setContentView(view);
        // shown[0] records the visible callback and shown[1] the gone callback; an array is used
        // because the anonymous listener can only write into effectively final locals.
        final boolean[] shown = new boolean[2];
        view.loadAdAtPosition(new AbsCommonViewVisibleListenerImpl(view) {
            @Override
            public void onAdCommonViewVisible() {
                shown[0] = true;
            }

            @Override
            public void onAdCommonViewGone(MojiAdGoneType goneType) {
                shown[1] = true;
            }
        }, position);
        // At most 1000 rounds, each sleeping 10 ms of real time for background work and advancing
        // the paused main looper by 100 ms; the loop stops as soon as either callback fires.
        for (int i = 0; i < 1000 && !shown[0] && !shown[1]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // A gone callback also ends the wait, so this line separates an ad that hid itself from
        // one that showed.
        assertTrue("the ad shows", shown[0]);
        // the ad's own view takes the tap, or the given view of it
        (clickable == View.NO_ID ? view.getChildAt(0) : view.findViewById(clickable)).performClick();
        // Runs anything the click posted to the main looper before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns and removes the next Intent recorded on the application, or null when the click
        // started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theTopIconsAdOpensThePageOfItsCards() throws Exception {
        Intent page = tapAd(AdCommonInterface.AdPosition.POS_WEATHER_TOP_ICON, R.id.gf_icon);
        assertNotNull(page);
        assertEquals(AdNativeActivity.class.getName(), page.getComponent().getClassName());
        // setup() runs create, start and resume, and the idle after it lets posted work fill the
        // card list before the button text is read.
        AdNativeActivity activity = Robolectric.buildActivity(AdNativeActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = activity.findViewById(R.id.button);
        assertEquals("去买伞", button.getText().toString());

        // No looper idle follows the click, so the close view has to finish the activity within
        // the click itself.
        activity.findViewById(R.id.iv_native_close).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The top icon's ad asks for no picture transition: its page holds its cards from the start. */
    @Test
    public void theTopIconsPageOpensWithoutThePictureTransition() throws Exception {
        Intent page = tapAd(AdCommonInterface.AdPosition.POS_WEATHER_TOP_ICON, R.id.gf_icon);
        // Only create() runs, so this checks the state at creation: the thumbnail is already gone
        // and rl_viewstub is already in the tree.
        AdNativeActivity activity = Robolectric.buildActivity(AdNativeActivity.class, page).create().get();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_thumb).getVisibility());
        assertNotNull(activity.findViewById(R.id.rl_viewstub));
    }

    @Test
    public void theTopBannersAdOpensItsVideoAboveItsWebPage() throws Exception {
        // NO_ID makes tapAd click the ad view's first child rather than a view looked up by id.
        Intent page = tapAd(AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_TOP, View.NO_ID);
        assertNotNull(page);
        assertEquals(VideoNativeActivity.class.getName(), page.getComponent().getClassName());
        VideoNativeActivity activity = Robolectric.buildActivity(VideoNativeActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // ScreenText.find searches the decor view's tree for a WebView; the shadow's last loaded
        // URL shows what the video page put into it.
        WebView web = ScreenText.find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals("https://ad-landing.weather-service.example/ads/umbrella.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * A page whose first card has no picture hides that card; its row, scrolled away and taken
     * again for the picture card at the page's end, shows that card.
     */
    @Test
    public void aPictureCardInTheRowOfACardWithoutAPictureShows() throws Exception {
        Intent page = tapAd(AdCommonInterface.AdPosition.POS_WEATHER_TOP_ICON, R.id.gf_icon);
        // Starts from the cards the click put in the AD_NATIVE_PARAMS extra and reuses the first
        // one as the picture card.
        java.util.ArrayList<com.dradenix.mjad.base.data.AdCardNativeInfo> served = page.getParcelableArrayListExtra(AbsNativeActivity.AD_NATIVE_PARAMS);
        com.dradenix.mjad.base.data.AdCardNativeInfo picture = served.get(0);
        java.util.ArrayList<com.dradenix.mjad.base.data.AdCardNativeInfo> cards = new java.util.ArrayList<>();
        // A default card with only index 0 set serves as the first card without a picture.
        com.dradenix.mjad.base.data.AdCardNativeInfo noPicture = new com.dradenix.mjad.base.data.AdCardNativeInfo();
        noPicture.index = 0;
        cards.add(noPicture);
        // Forty type-4 button cards at indexes 1 to 40 push the picture card to index 41, far
        // enough down that a row must be recycled to show it.
        for (int i = 1; i <= 40; i++) {
            com.dradenix.mjad.base.data.AdCardNativeInfo button = new com.dradenix.mjad.base.data.AdCardNativeInfo();
            button.type = 4;
            button.index = i;
            button.text = "去买伞";
            cards.add(button);
        }
        picture.index = 41;
        cards.add(picture);
        // Replaces the extra before the activity is built, so the page reads this 42-card list
        // instead of the served one.
        page.putParcelableArrayListExtra(AbsNativeActivity.AD_NATIVE_PARAMS, cards);
        AdNativeActivity activity = Robolectric.buildActivity(AdNativeActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = ScreenText.find(activity.getWindow().getDecorView(),
                androidx.recyclerview.widget.RecyclerView.class);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.getVisibility());
        // Scrolls half a list height at a time, at most 20 times, until a holder is bound at
        // position 41; recycled rows, including the one that hid card 0, can be bound to it.
        for (int i = 0; i < 20 && list.findViewHolderForAdapterPosition(41) == null; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(41).itemView.getVisibility());
    }

    /** The page's cards handed to its adapter a second time, as the same list, stay its cards. */
    @Test
    public void theSameCardsHandedAgainStayOnThePage() {
        com.dradenix.mjad.nativepage.adapter.AdNativeAdapter adapter =
                new com.dradenix.mjad.nativepage.adapter.AdNativeAdapter(RuntimeEnvironment.getApplication());
        java.util.List<com.dradenix.mjad.base.data.AdCardNativeInfo> cards = new java.util.ArrayList<>();
        cards.add(new com.dradenix.mjad.base.data.AdCardNativeInfo());
        cards.add(new com.dradenix.mjad.base.data.AdCardNativeInfo());
        // The same list object and the same number go in twice; the two counts then show the
        // second call neither doubles the items nor empties the caller's list.
        adapter.updateItems(cards, 9103L);
        adapter.updateItems(cards, 9103L);
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, cards.size());
    }
}

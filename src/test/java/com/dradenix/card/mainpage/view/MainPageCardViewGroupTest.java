/*
 * Fetches the cards for area 201 from StubServer, builds a card stack by hand with the SIRIASIS
 * card on top, and checks that a click on the stack starts SunStrokeMainActivity. The start is
 * read from Robolectric's record of started activities, not from the screen.
 */
package com.dradenix.card.mainpage.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dradenix.http.card.NewCardRequest;
import com.dradenix.http.card.NewCardResp;
import com.dradenix.http.card.NewCardRespCards;
import com.dradenix.mjsunstroke.SunStrokeMainActivity;
import com.dradenix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tap on the weather page's card stack opens the page of the card on top. */
@RunWith(RobolectricTestRunner.class)
public class MainPageCardViewGroupTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    @Test
    public void tappingTheStackOpensTheTopCardsPage() {
        // Guangzhou's cards: a hot day, so the heatstroke card is among them
        NewCardResp resp = new NewCardRequest(201, true).executeSync();
        NewCardRespCards heat = null;
        for (NewCardRespCards card : resp.cards) {
            // Keeps the last card whose classify is SIRIASIS, and stays null when no card matches.
            heat = "SIRIASIS".equals(card.classify) ? card : heat;
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainPageCardViewGroup stack = new MainPageCardViewGroup(activity);
        MainPageCardView top = new MainPageCardView(activity);
        // The lambda hands back the view it receives, unchanged.
        top.setCardData(heat, view -> view);
        stack.addView(top);
        // the weather view listens to the stack's clicks as well
        stack.setOnClickListener(v -> { });

        stack.performClick();
        // Lets any work posted by the click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SunStrokeMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

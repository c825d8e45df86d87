package com.dradenix.mjweather.weather.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjad.avatar.network.AdAvatarCardRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjweather.MJApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The avatar's window ring: an ad card plays when its show index comes up, weather windows on the
 * page play in turn, the card has its turn again when the ring is round, and an ad card past its
 * end time never plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarWindowQueueTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout container = new FrameLayout(context);

    @Before
    public void setUp() {
        // The ring builds its weather windows on the application's context, as MJApplication sets it.
        MJApplication.sContext = context;
    }

    private AdWindow card(long endTime) {
        AvatarCard card = new AvatarCard();
        card.adStyle = 1;
        card.isEject = true;
        card.position = MojiAdPosition.POS_DRESS_ASSISTANT_CARD_ONE;
        card.popQueueStart = 1;
        card.popQueueLimit = 5;
        card.endTime = endTime;
        return new AdWindow(context, container, card);
    }

    @Test
    public void adCardPlaysAtItsIndexBetweenTheWeatherWindows() {
        AvatarWindowQueue.AvatarWindow ring = new AvatarWindowQueue.AvatarWindow(container);
        BigWindow shortWindow = (BigWindow) ring.getOrCreateWindow(AvatarWindowQueue.AvatarWindow.WindowType.SHORT, container);
        // A window that is not on the page yet is skipped.
        ring.getOrCreateWindow(AvatarWindowQueue.AvatarWindow.WindowType.MORNING, container);
        shortWindow.addToParent(container);
        AdWindow ad = card(System.currentTimeMillis() + 60_000L);
        ring.adWindowsByPosition.put(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_ONE, ad);

        assertSame(ad, ring.nextWindow(true));
        assertSame(container, ad.getView().getParent());
        assertSame(shortWindow, ring.nextWindow(true));
        // Once the ring is round, the card has its turn again.
        assertSame(ad, ring.nextWindow(true));
    }

    @Test
    public void adCardPastItsEndTimeIsNotPlayed() {
        AvatarWindowQueue.AvatarWindow ring = new AvatarWindowQueue.AvatarWindow(container);
        AdWindow ad = card(System.currentTimeMillis() - 60_000L);
        ring.adWindowsByPosition.put(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_ONE, ad);

        assertNull(ring.nextWindow(true));
        assertFalse(ad.isQueued());

        AdWindow live = card(System.currentTimeMillis() + 60_000L);
        ring.adWindowsByPosition.put(MojiAdPosition.POS_DRESS_ASSISTANT_CARD_ONE, live);
        assertSame(live, ring.nextWindow(true));
        assertTrue(live.isQueued());
    }

    /** The card that came back keeps its statistics open for its show; the positions without one are closed as hidden. */
    @Test
    public void aReturnedCardsStatisticsStayOpenForItsShow() {
        AdStatistics stats = AdStatistics.getInstance();
        for (int position = 203; position <= 205; position++) {
            stats.recordStartCommon("cards-1", position, System.currentTimeMillis());
        }
        AdAvatarCardRequestCallback callback = new AdAvatarCardRequestCallback() {
            @Override
            public void onFailure(ERROR_CODE code, String requestKey) {
            }

            @Override
            public void onResult(List<AvatarCard> cards, String requestKey) {
            }
        };
        callback.requestKey = "cards-1";
        callback.onResponse(AdCommonInterface.AdResponse.newBuilder().addAdAvatarCardDetail(AdCommonInterface.AdAvatarCardDetail.newBuilder()
                .setPositionId(AdCommonInterface.AdPosition.POS_DRESS_ASSISTANT_CARD_ONE).setPosStat(AdCommonInterface.AdPositionStat.AD_SELF_PRIORITY)
                .setAdAvatarCardDescription(AdCommonInterface.AdAvatarCardDescription.newBuilder().setAdId(7))).build());

        assertEquals(stats.sendStateIdle, stats.statMap.get(203).get("cards-1").get(stats.sendStatisticsStateKey));
        assertEquals("7", stats.statMap.get(203).get("cards-1").get(stats.adIdKey));
        assertEquals(stats.sendStateDone, stats.statMap.get(204).get("cards-1").get(stats.sendStatisticsStateKey));
        assertEquals(stats.sendStateDone, stats.statMap.get(205).get("cards-1").get(stats.sendStatisticsStateKey));
    }
}

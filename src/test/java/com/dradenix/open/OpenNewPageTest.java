/*
 * Checks how page links are turned into started activities. OpenNewPage takes JSON with a page id
 * under "ids" and its values under "propertys"; OpenPageFromOut takes a key=value string joined by
 * '&'. Both map the id to a route, copy the values into extras typed for that route, and show the
 * open_page_fail toast when a required value is missing. Unknown ids start nothing.
 */
package com.dradenix.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenNewPageTest {

    /**
     * The intents and toasts checked below are all recorded against this one application object.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The router starts a page from the main looper. */
    private Intent nextStartedActivity() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started; each call also takes the intent it returns off
        // the queue.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aLinkOpensTheRouteOfItsPageIdWithItsPropertiesAsTypedExtras() {
        new OpenNewPage(app).jumpToNewPage(
                "{\"ids\":\"feed/detail\",\"propertys\":{\"feed_id\":42,\"title\":\"Rain\",\"from\":\"push\"}}");
        Intent intent = nextStartedActivity();
        assertEquals("com.dradenix.mjweather.feed.FeedDetailsActivity", intent.getComponent().getClassName());
        // The JSON number 42 arrives as a long under the route's prefixed key, while "from" keeps
        // its own name.
        assertEquals(42L, intent.getLongExtra("feeddetail_feed_id", 0));
        assertEquals("Rain", intent.getStringExtra("feeddetail_title"));
        assertEquals("push", intent.getStringExtra("from"));
    }

    @Test
    public void aMissingRequiredPropertyShowsTheFailMessageAndOpensNothing() {
        // feed_id is left out, and it is the value this route requires, so the route is refused.
        new OpenNewPage(app).jumpToNewPage("{\"ids\":\"feed/detail\",\"propertys\":{\"title\":\"Rain\"}}");
        assertNull(nextStartedActivity());
        assertEquals(app.getString(R.string.open_page_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownPageIdOpensNothing() {
        // No toast is asserted here; only the absence of a started page is checked.
        new OpenNewPage(app).jumpToNewPage("{\"ids\":\"no-such-page\",\"propertys\":{}}");
        assertNull(nextStartedActivity());
    }

    @Test
    public void anOutsideLinkOpensTheRouteOfItsPageIdWithTypedExtras() {
        // The quotes around 'Rain' are not part of the extra that arrives, as the assertion below
        // shows.
        new OpenPageFromOut(app).openPage("ids=feed/detail&feed_id=42&title='Rain'&other=1");
        Intent intent = nextStartedActivity();
        assertEquals("com.dradenix.mjweather.feed.FeedDetailsActivity", intent.getComponent().getClassName());
        assertEquals(42L, intent.getLongExtra("feeddetail_feed_id", 0));
        assertEquals("Rain", intent.getStringExtra("feeddetail_title"));
    }

    @Test
    public void anOutsideLinkWithAnUnknownIdOrWithoutItsRequiredKeyOpensNothing() {
        // The unknown id is tried first; nextStartedActivity takes any intent off the queue, so
        // the second check sees only what the second link started.
        new OpenPageFromOut(app).openPage("ids=no-such-page&feed_id=42");
        assertNull(nextStartedActivity());
        new OpenPageFromOut(app).openPage("ids=feed/detail&title=Rain");
        assertNull(nextStartedActivity());
        assertEquals(app.getString(R.string.open_page_fail), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Helpers for Robolectric screen tests: one sets up the network grants and StubServer, and others
 * store or forget the user's current city through MJAreaManager. find and of walk a view tree
 * depth first, where find returns the first view of a type and of joins the visible text, each
 * piece followed by '|'. await polls that joined text of an activity's decor view, advancing the
 * main looper's clock as it waits, until a piece appears or goes away. forgetCities reaches into
 * MJAreaManager's static fields by reflection, so a test can start with an empty cache that
 * matches its fresh database.
 */
package com.dradenix;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests of the seasonal and shop parts share: the network with the server
 * stand-in, the user's current city, and the text a screen shows.
 */
public final class ScreenText {
    private ScreenText() {
    }

    /** The install-time permissions and the server stand-in. */
    public static void network() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
    }

    /** Makes the city the user's current one, as adding it on the city screen does. */
    public static void city(int cityId, String name) {
        AreaInfo city = new AreaInfo();
        city.cityId = cityId;
        city.cityName = name;
        // The timestamp is the current time in milliseconds, as a decimal string.
        city.timestamp = String.valueOf(System.currentTimeMillis());
        MJAreaManager.addAreaAndSave(city);
        // Reads the area back by city id after saving it, and makes that stored record the current
        // area.
        MJAreaManager.saveCurrentArea(MJAreaManager.getAreaByCityId(cityId));
    }

    /** Empties the area manager's cache, which outlives a test while each test's database starts empty. */
    public static void forgetCities() throws Exception {
        // The field names must match MJAreaManager's private static fields exactly, or
        // getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field loaded = MJAreaManager.class.getDeclaredField("cacheLoaded");
        loaded.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) loaded.get(null)).set(false);
        java.lang.reflect.Field cache = MJAreaManager.class.getDeclaredField("areaCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Deletes the city again: the area manager's cache outlives a test. */
    public static void noCity(int cityId) {
        MJAreaManager.deleteArea(MJAreaManager.getAreaByCityId(cityId));
    }

    /** The first view under the view of the type, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Pre-order search: the view itself is checked before its children, and children are
        // searched in index order, each to its full depth.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition ends the loop at once for a view that has no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The visible text under the view, each piece followed by '|'. */
    public static String of(View view) {
        StringBuilder out = new StringBuilder();
        // Any view that is not VISIBLE, whether INVISIBLE or GONE, contributes nothing, and
        // neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // For example, a group holding visible texts "A" and "B" yields "A|B|"; a TextView's
            // own text comes before its children's.
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(of(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Waits, up to five seconds, until the screen shows the text, and answers what it shows. */
    public static String await(Activity activity, String text) throws InterruptedException {
        return await(activity, text, true);
    }

    /** Waits, up to five seconds, until the screen shows the text or, with shown false, no longer does. */
    public static String await(Activity activity, String text, boolean shown) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // There are up to 500 rounds, each of 10 ms of sleep and 10 ms of looper time, so about
        // five seconds in all; with shown false the loop waits for the text to go away.
        for (int i = 0; i < 500 && of(root).contains(text) != shown; i++) {
            Thread.sleep(10);
            // the screen's own timers, such as a search typed into it, run as the time passes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        String seen = of(root);
        // A timeout prints what the screen shows but throws nothing; the caller must assert on the
        // returned text.
        if (seen.contains(text) != shown) {
            System.out.println(activity.getClass().getSimpleName() + " shows: " + seen);
        }
        return seen;
    }
}

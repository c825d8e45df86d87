package com.dradenix.skinshop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dradenix.ScreenText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widget skin shop against the server stand-in (stubs/data/shops/skins.json): the selector's
 * online skins, a search by name, and a paid skin, which a guest is asked to sign in for before
 * anything is bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SkinShopTest {

    @Before
    public void setUp() throws Exception {
        ScreenText.network();
    }

    /** The view in the tree whose text is the text. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity openOnline() throws Exception {
        Activity selector = Robolectric.buildActivity(SkinSelectorActivity.class).setup().get();
        selector.findViewById(R.id.skin_selector_online).performClick();
        ScreenText.await(selector, "Night Clock");
        return selector;
    }

    @Test
    public void theSelectorListsTheOnlineSkins() throws Exception {
        String shown = ScreenText.of(openOnline().getWindow().getDecorView());
        for (String name : new String[]{"Blue Glass", "Paper Clouds", "Night Clock", "Rain Cat"}) {
            assertTrue(name, shown.contains(name));
        }
    }

    @Test
    public void aSearchListsTheSkinsOfThatNameAndNoneForAnUnknownOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinSearchActivity.class).putExtra("name", "cat");
        String shown = ScreenText.await(Robolectric.buildActivity(SkinSearchActivity.class, intent).setup().get(), "Rain Cat");
        assertTrue(shown.contains("Rain Cat"));
        assertFalse(shown.contains("Blue Glass"));

        intent.putExtra("name", "no such skin");
        shown = ScreenText.await(Robolectric.buildActivity(SkinSearchActivity.class, intent).setup().get(), "Rain Cat");
        assertFalse(shown.contains("Rain Cat"));
    }

    @Test
    public void aGuestIsAskedToSignInBeforeBuyingAPaidSkin() throws Exception {
        Activity selector = openOnline();
        View cell = find(selector.getWindow().getDecorView(), "Night Clock");
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        Intent opened = shadowOf(selector).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(SkinDetailActivity.class, opened).setup().get();
        assertTrue(ScreenText.await(detail, "Night Clock").contains("Night Clock"));

        detail.findViewById(R.id.skin_detail_download).performClick();
        assertEquals("com.dradenix.mjweather.me.activity.LoginBySnsCodeActivity",
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks MJTitleBar placed as the whole content of a FragmentActivity: its title text, a text
 * action whose view and click callback come back as added, and the back icon, which calls a
 * listener when one is set and otherwise finishes the activity. setUp initializes AppDelegate with
 * the activity's application before the bar is built, then builds the bar from code with no XML
 * attributes.
 */
package com.dradenix.titlebar;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MJTitleBarTest {

    private MJTitleBar titleBar;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        AppDelegate.init(activity.getApplicationContext(), false);
        titleBar = new MJTitleBar(activity, null);
        activity.setContentView(titleBar);
    }

    @Test
    public void showsTheTitleAndCallsBackItsActions() {
        final List<String> clicks = new ArrayList<>();
        titleBar.setTitleText("空气质量");
        // addAction returns the view it created, a TextView for an ActionText. As the first action
        // it is also found at index 0.
        View share = titleBar.addAction(new MJTitleBar.ActionText("分享") {
            @Override
            public void onClick(View view) {
                clicks.add("share");
            }
        });

        assertEquals("空气质量", titleBar.getTitleText());
        assertEquals("分享", ((TextView) share).getText().toString());
        assertEquals(share, titleBar.getActionView(0));
        // The click must reach the anonymous ActionText's onClick exactly once.
        share.performClick();
        assertEquals(1, clicks.size());
        assertEquals("share", clicks.get(0));
    }

    /** The back icon: the first picture in the bar. */
    private static View backIcon(View view) {
        // Depth-first search that returns the first ImageView in child order, or null if there is
        // none. The test relies on the back icon being the first image in the bar's layout.
        if (view instanceof android.widget.ImageView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = backIcon(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void backGoesBackUnlessTheScreenTakesItOver() {
        final List<String> clicks = new ArrayList<>();
        // While a listener is set, back goes to it instead, and the activity does not finish.
        titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(View view) {
                clicks.add("back");
            }
        });
        backIcon(titleBar).performClick();
        assertEquals(1, clicks.size());
        assertEquals(false, activity.isFinishing());

        // A null listener restores the default back, which finishes the activity.
        titleBar.setOnClickBackListener(null);
        backIcon(titleBar).performClick();
        assertEquals(true, activity.isFinishing());
    }
}

/*
 * Checks the legacy picture transition. ActivityTransitionLauncher puts the thumbnail's place into
 * the intent it starts, and ActivityTransition grows the target view from the thumbnail's place
 * and size to full screen. ExitActivityTransition.exit runs that animation in reverse and then
 * finishes the activity. The choreographer is paused, so animation frames come only when idle()
 * moves the clock.
 */
package com.dradenix.prelollipop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityTransitionTest {

    /** Moves the clock on frame by frame. */
    private static void idle(int millis) {
        // Moves the clock in 10 ms steps so that each step gets its own frame; millis is rounded
        // up to a multiple of 10, so idle(15) also takes two steps.
        for (int i = 0; i < millis; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void thePictureGrowsOutOfTheTappedThumbnailAndShrinksBackIntoItOnExit() {
        // frames come only as the clock is moved on here (see SwipeRefreshLayoutTest)
        ShadowChoreographer.setPaused(true);
        Activity list = Robolectric.setupActivity(Activity.class);
        AppDelegate.init(list.getApplicationContext(), false);
        FrameLayout row = new FrameLayout(list);
        View thumbnail = new View(list);
        // The thumbnail is 100 × 80 with its left edge at 40 and its top at 60 in the row, so its
        // horizontal centre lies 50 px right of its left edge.
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(100, 80);
        at.leftMargin = 40;
        at.topMargin = 60;
        row.addView(thumbnail, at);
        list.setContentView(row);
        // Lets layout run so the thumbnail has a place on screen before it is read.
        idle(100);
        int[] source = new int[2];
        thumbnail.getLocationOnScreen(source);

        // as the live list opens its picture preview
        ActivityTransitionLauncher.from(list).setSourceView(thumbnail).setLegacyMode()
                .start(new Intent(list, Activity.class));
        Intent opened = shadowOf(list).getNextStartedActivity();
        // setLegacyMode makes the launcher mark the started intent with this flag.
        assertTrue(opened.getBooleanExtra("extra_data_prelollipop_animation", false));

        Activity preview = Robolectric.buildActivity(Activity.class, opened).setup().get();
        View picture = new View(preview);
        FrameLayout screen = new FrameLayout(preview);
        screen.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final boolean[] entered = {false};
        // start(null) runs before the preview's content is set; it has already sized the picture
        // to the thumbnail, as the next assertion shows.
        ExitActivityTransition exit = ActivityTransition.from(opened).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        entered[0] = true;
                    }
                }).setTargetView(picture).start(null);
        // the picture starts at the thumbnail's size
        assertEquals(100, picture.getLayoutParams().width);
        preview.setContentView(screen);
        // 20 ms into the 300 ms animation the picture has moved but has not arrived, so the end
        // listener has not run.
        idle(20);
        assertTrue(picture.getTranslationX() != 0);
        assertFalse(entered[0]);

        // 420 ms in all is past the 300 ms duration, so the listener has run and the picture fills
        // the screen width with no offset.
        idle(400);
        assertTrue(entered[0]);
        assertEquals(0f, picture.getTranslationX(), 0f);
        assertEquals(DeviceTool.getScreenWidth(), picture.getLayoutParams().width);

        int[] shown = new int[2];
        // Taken at full size with no translation, so it serves as the base for the centre check
        // after the exit.
        picture.getLocationOnScreen(shown);
        exit.exit(preview);
        // 150 ms is partway into the exit animation, so the activity is not finishing yet; after a
        // further 300 ms it is.
        idle(150);
        assertFalse(preview.isFinishing());
        idle(300);
        assertTrue(preview.isFinishing());
        // back over the thumbnail, at its size
        assertEquals(100, picture.getLayoutParams().width);
        // source[0] + 50 is the thumbnail's centre; the picture's centre is its full-size left
        // plus its translation plus half its width, allowing 1 px.
        assertEquals(source[0] + 50, shown[0] + picture.getTranslationX() + picture.getWidth() / 2f, 1f);
    }
}

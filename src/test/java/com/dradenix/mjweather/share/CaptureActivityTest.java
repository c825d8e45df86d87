/*
 * Tests CaptureActivity, the overlay that shares a screenshot, under Robolectric. open builds it
 * from an intent that carries a capture_url and a screen_type of screenshot_weather. No share app
 * is registered with Robolectric's package manager, so the empty hint shows in place of the grid,
 * and cancel closes the overlay only after its panels slide out.
 */
package com.dradenix.mjweather.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dradenix.mjweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The screenshot share overlay: it offers the installed share apps and closes on cancel. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private static CaptureActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("capture_url", url).putExtra("screen_type", "screenshot_weather");
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    @Test
    public void withNoShareAppTheHintShowsAndCancelCloses() {
        // The path need not exist as a file; a non-empty url is enough to keep the overlay open.
        CaptureActivity activity = open("/sdcard/shot.png");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gv_capture).getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.capture_cancel).performClick();
        // the panels slide out first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutCaptureTheOverlayCloses() {
        // An empty capture_url closes the overlay during setup, before any user action.
        assertTrue(open("").isFinishing());
    }
}

/*
 * Tests how RemoteImageView loads pictures from the stub server through Picasso. The placeholder
 * shows first and the loaded bitmap replaces it; a missing picture leaves the placeholder; circle
 * mode keeps the bitmap for its round face; skin names map to bundled drawables without any
 * request. setUp reads the stub's base URL from mj.server and attaches a fresh view to an
 * activity. awaitBitmap then advances both the real clock and the main-looper clock until the
 * picture arrives.
 */
package com.dradenix.imageview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.dradenix.stub.StubServer;
import com.dradenix.widget.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteImageViewTest {

    private Activity activity;
    private RemoteImageView view;
    private String server;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        server = System.getProperty("mj.server");
        activity = Robolectric.setupActivity(Activity.class);
        view = new RemoteImageView(activity);
        activity.setContentView(view);
    }

    /**
     * Waits, up to 3 s, until the view holds the server's 8 px wide picture; the clock moves on with
     * the wait, for Picasso's dispatcher hands its results on in batches after a delay.
     */
    private void awaitBitmap() throws InterruptedException {
        // Runs at most 60 rounds of 50 ms, about 3 s, and stops early only when the bitmap is
        // exactly 8 px wide. For a missing picture it therefore always waits the full time, so the
        // later check sees the settled state.
        for (int i = 0; i < 60 && (loaded() == null || loaded().getWidth() != 8); i++) {
            // The real sleep lets Picasso's background threads work, and idling the main looper
            // for the same span runs the results they post there.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The picture the view was handed: the round face's source in circle mode. */
    private Bitmap loaded() {
        Drawable drawable = view.getDrawable();
        // In circle mode the view's bitmap field is read instead of its drawable. Otherwise only a
        // BitmapDrawable yields a bitmap, and anything else, such as the placeholder, gives null.
        return view.circleMode ? view.bitmap
                : drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static boolean isFrom(Drawable drawable, int resId) {
        // Relies on Robolectric's record of the resource id a drawable was created from; a null
        // drawable never matches.
        return drawable != null && shadowOf(drawable).getCreatedFromResId() == resId;
    }

    @Test
    public void showsThePlaceholderUntilTheServersImageArrives() throws Exception {
        view.loadUrlWithPlaceholder(server + "/widgets/face.png", R.drawable.loading_cn);
        // The check runs before any looper work, so the placeholder must be set synchronously by
        // the load call.
        assertTrue(isFrom(view.getDrawable(), R.drawable.loading_cn));

        awaitBitmap();
        // The stub's picture is 8 px wide and 6 px high.
        assertEquals(8, loaded().getWidth());
        assertEquals(6, loaded().getHeight());
    }

    @Test
    public void aMissingImageLeavesThePlaceholder() throws Exception {
        view.loadUrlWithPlaceholder(server + "/widgets/none.png", R.drawable.loading_cn);
        awaitBitmap();
        assertTrue(isFrom(view.getDrawable(), R.drawable.loading_cn));
    }

    @Test
    public void circleModeKeepsTheLoadedBitmapForTheRoundFace() throws Exception {
        view.setCircle(true);
        view.setUrl(server + "/widgets/face.png?round");
        view.loadImage();
        awaitBitmap();
        // the round face is cut from the square middle of the loaded picture
        assertEquals(6, view.getCircleBitmap().getWidth());
        // With the 8 x 6 picture, the square side is the smaller edge, 6, so the face is 6 x 6.
        assertEquals(6, view.getCircleBitmap().getHeight());
    }

    @Test
    public void skinDefaultsComeFromTheAppNotTheServer() {
        // Skin names need no server: the drawable is checked right after loadImage, without
        // idling.
        view.setUrl("SKIN_DEFAULT_WHITE");
        view.loadImage();
        assertTrue(isFrom(view.getDrawable(), R.drawable.default_preview_white));
        // A files&& path that names no file falls back to the same default drawable and never to a
        // bitmap.
        view.setUrl("files&&/no/such/file.png");
        view.loadImage();
        assertTrue(isFrom(view.getDrawable(), R.drawable.default_preview_white));
        assertFalse(view.getDrawable() instanceof BitmapDrawable);
    }
}

/*
 * Checks SharePreviewActivity: started through its companion's start with a file path, it must
 * load that PNG into its image view and close on a tap. Native graphics mode makes bitmaps real,
 * so the loaded picture's size and pixel colour can be compared with what was written.
 */
package com.dradenix.share.pane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dradenix.tool.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The share picture's preview: it shows the picture file it is given, and a tap closes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePreviewActivityTest {

    @Test
    public void thePreviewShowsTheSharePictureAndATapClosesIt() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // One uniform colour, so any pixel of the loaded bitmap can be checked against it.
        picture.eraseColor(Color.rgb(30, 120, 200));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity screen = Robolectric.setupActivity(Activity.class);
        SharePreviewActivity.Companion.start(screen, file.getPath());
        // start only queues the intent in the shadow. The preview is then built from that same
        // intent, so it receives the path extra.
        Intent started = shadowOf(screen).getNextStartedActivity();
        SharePreviewActivity preview = Robolectric.buildActivity(SharePreviewActivity.class, started).setup().get();
        ImageView image = preview.findViewById(com.dradenix.mjweather.R.id.mImageView);
        // Up to 300 rounds of 10 ms real time and 50 ms looper time before the check below fails.
        for (int i = 0; i < 300 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            // Picasso's dispatcher hands its results on in batches after a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Drawable shown = image.getDrawable();
        assertTrue(String.valueOf(shown), shown instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // A width of 40 shows the picture was loaded at its own size. PNG is lossless, so the
        // pixel at (5, 5) must keep the exact fill colour.
        assertEquals(40, bitmap.getWidth());
        assertEquals(Color.rgb(30, 120, 200), bitmap.getPixel(5, 5));

        image.performClick();
        // isFinishing turns true once finish has been called, so the tap alone must have closed
        // the preview.
        assertTrue(preview.isFinishing());
    }
}

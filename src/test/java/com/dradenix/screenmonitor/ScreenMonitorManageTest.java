/*
 * Checks that ScreenMonitorManage, watching the media store, passes on a newly added screenshot
 * once and ignores a camera photo. The nested Media provider is registered under the media store's
 * authority, so the monitor's queries land on it; it answers with the paths in IMAGES, newest
 * first. The helper added appends a path, sends a change notification on the images URI, and pumps
 * the main looper so the monitor can react. The test records what reaches the take-screenshot
 * callback and the monitoring callback. It then adds the same screenshot a second time to check
 * that it is not handed on again.
 */
package com.dradenix.screenmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A new screenshot in the media store is noticed once and handed on with its path; other images are not. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMonitorManageTest {

    /** The media store: its newest image is the last one added here. */
    public static class Media extends ContentProvider {
        /**
         * Paths in the order they were added; query walks the list from the end, so the newest
         * comes first.
         */
        static final List<String> IMAGES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the projection the monitor asks for. Each row puts the path in the
            // first column and the current time in seconds in the second, so every image looks
            // just taken. The projection must have exactly two columns, or addRow rejects the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = IMAGES.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{IMAGES.get(i), System.currentTimeMillis() / 1000});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String image(File dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 4×8 PNG so that whatever reads the screenshot can decode it.
            Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void added(Application app, String path) throws InterruptedException {
        Media.IMAGES.add(path);
        // The change notification on the external images URI reaches observers registered for it,
        // which is how the monitor hears of the new row.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // 100 rounds of a 10 ms sleep and a main-looper idle, about 1 s in all, let work on other
        // threads post back before the next step.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void onlyANewShotOfTheScreenIsHandedOnAndOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering under MediaStore.AUTHORITY routes the resolver's media-store queries to
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        List<String> taken = new ArrayList<>();
        List<String> shared = new ArrayList<>();
        ScreenMonitorManage monitor = new ScreenMonitorManage();
        // Receives the capture type each time a screenshot is taken, as the first assertion shows.
        monitor.setTakeScreenshotBack(taken::add);
        monitor.startMonitoring(new ScreenshotMonitorBack() {
            @Override
            public String getCaptureType() {
                return "screenshot_weather";
            }

            @Override
            public void hasScreenBitmap(String screenshotPath, int screenHeight) {
                shared.add(screenshotPath);
            }

            @Override
            public View contentView() {
                return null;
            }
        });
        File pictures = app.getExternalFilesDir(null);

        // A camera photo outside the screenshots folder must reach neither callback.
        added(app, image(pictures, "DCIM/Camera/IMG_1.png"));
        String screenshot = image(pictures, "Pictures/Screenshots/Screenshot_1.png");
        // This path lies under Pictures/Screenshots, so it should be taken and handed on.
        added(app, screenshot);
        // the picture is loaded on Picasso's threads, which hand on their results in timed batches
        for (int i = 0; i < 300 && shared.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The same path becomes the newest image again and must not be handed on a second time.
        added(app, screenshot);

        // One capture type and one path: the photo was skipped, and so was the repeat.
        assertEquals(List.of("screenshot_weather"), taken);
        assertEquals(List.of(screenshot), shared);
        monitor.stopMonitoring();
    }
}

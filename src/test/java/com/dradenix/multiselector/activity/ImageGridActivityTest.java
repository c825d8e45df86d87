package com.dradenix.multiselector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.dradenix.camera.R;
import com.dradenix.multiselector.bean.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking pictures from the device: the grid lists the media store's pictures, ticks up to the
 * limit, hides the others' check boxes at the limit, and hands the ticked ones back.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {
    /** The device's pictures, newest first, as the media store answers them. */
    private static final List<String> PICTURES = new ArrayList<>();

    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < PICTURES.size(); i++) {
                cursor.addRow(new Object[]{PICTURES.get(i), 1000 - i});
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

    @Before
    public void setUp() throws IOException {
        PICTURES.clear();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
            PICTURES.add(file.getPath());
        }
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
    }

    @Test
    public void twoPicturesAreTickedUpToTheLimitAndHandedBack() throws Exception {
        ImageGridActivity activity = Robolectric.buildActivity(ImageGridActivity.class,
                new android.content.Intent().putExtra(ImageGridActivity.INTENT_EXTRA_LIMIT, 2)).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        for (int i = 0; i < 300 && grid.getAdapter().getCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, grid.getAdapter().getCount());

        ((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_check)).setChecked(true);
        ((CheckBox) grid.getAdapter().getView(2, null, grid).findViewById(R.id.cb_check)).setChecked(true);
        // at the limit the picture left over can no longer be ticked
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.cb_check).getVisibility());
        assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.tv_num)).getText().toString());

        Thread.sleep(600);
        activity.findViewById(R.id.tv_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<ImageItem> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(ImageGridActivity.INTENT_EXTRA_IMAGES);
        assertEquals(2, picked.size());
        assertEquals(PICTURES.get(0), picked.get(0).path);
        assertEquals(PICTURES.get(2), picked.get(1).path);
        assertTrue(activity.isFinishing());
    }
}

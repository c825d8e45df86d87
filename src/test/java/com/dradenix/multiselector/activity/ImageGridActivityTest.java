/*
 * Checks ImageGridActivity's picture picker against the gallery that Start.gallery() puts on the
 * device; the grid lists three pictures from it. Both tests poll until the adapter reports three
 * items, because the grid loads in the background. The first test opens with a limit of two, ticks
 * items 0 and 2, and expects the leftover box hidden, a count of 2 and a RESULT_OK intent with the
 * ticked paths. The second opens the folder popup from the title and reads the first folder's
 * count.
 */
package com.dradenix.multiselector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.dradenix.camera.R;
import com.dradenix.multiselector.bean.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking pictures from the device: the grid lists the media store's pictures, ticks up to the
 * limit, hides the others' check boxes at the limit, and hands the ticked ones back.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {
    @Test
    public void twoPicturesAreTickedUpToTheLimitAndHandedBack() throws Exception {
        // the device's gallery, as the program's start has it
        List<File> pictures = com.dradenix.mjweather.Start.gallery();
        // The limit extra caps picking at two; the gallery list returned above is in the grid's
        // order, which the path checks below rely on.
        ImageGridActivity activity = Robolectric.buildActivity(ImageGridActivity.class,
                new android.content.Intent().putExtra(ImageGridActivity.INTENT_EXTRA_LIMIT, 2)).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        // Polls up to 300 times at 10 ms for the three pictures, idling the looper so the loaded
        // results reach the adapter.
        for (int i = 0; i < 300 && grid.getAdapter().getCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, grid.getAdapter().getCount());

        ((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_check)).setChecked(true);
        ((CheckBox) grid.getAdapter().getView(2, null, grid).findViewById(R.id.cb_check)).setChecked(true);
        // at the limit the picture left over can no longer be ticked
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.cb_check).getVisibility());
        // The counter shows how many pictures are ticked.
        assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.tv_num)).getText().toString());

        Thread.sleep(600);
        activity.findViewById(R.id.tv_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result lists the ticked pictures in order, item 0 then item 2, matching gallery
        // entries 0 and 2.
        ArrayList<ImageItem> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(ImageGridActivity.INTENT_EXTRA_IMAGES);
        assertEquals(2, picked.size());
        assertEquals(pictures.get(0).getPath(), picked.get(0).path);
        assertEquals(pictures.get(2).getPath(), picked.get(1).path);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFolderListTellsEachFoldersCountOfPictures() throws Exception {
        com.dradenix.mjweather.Start.gallery();
        ImageGridActivity activity = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        for (int i = 0; i < 300 && grid.getAdapter().getCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.ll_title).performClick();
        // The folder list is the content view of the latest popup window, a ListView.
        android.widget.ListView folders = (android.widget.ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // the first folder holds all three pictures of the gallery
        String count = ((android.widget.TextView) folders.getAdapter().getView(0, null, folders).findViewById(R.id.tv_count)).getText().toString();
        // Only checks that the count text contains 3, so any wording around the number passes.
        assertTrue(count, count.contains("3"));
    }
}

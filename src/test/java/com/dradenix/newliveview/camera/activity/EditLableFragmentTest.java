/*
 * Hosts EditLableFragment in a plain FragmentActivity and drives it by tapping the photo area,
 * then by calling onActivityResult directly as if the text input screen had answered. open passes
 * the item and a list size of 1 as arguments, and the test keeps its own reference to the item so
 * the labels saveLabels leaves on it can be read back. Refusals are checked through the last
 * toast's text.
 */
package com.dradenix.newliveview.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.dradenix.newliveview.R;
import com.dradenix.newliveview.camera.model.LiveViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Labels on a photo to upload: a tap on the photo asks for the text, the label is placed on the
 * photo and handed on with the photo's item; the same text twice is refused, and a photo of an
 * odd shape takes no labels.
 */
@RunWith(RobolectricTestRunner.class)
public class EditLableFragmentTest {

    private EditLableFragment open(LiveViewItem item) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EditLableFragment fragment = new EditLableFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_image_item", item);
        args.putInt("extra_image_items_size", 1);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously so getView is ready on return; idle then
        // runs anything the fragment posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Only the size is set; it decides whether labels are allowed, e.g. 800x600 (4:3) takes them
     * and 3000x1000 (3:1) is refused.
     */
    private LiveViewItem item(int width, int height) {
        LiveViewItem item = new LiveViewItem();
        item.width = width;
        item.height = height;
        return item;
    }

    private void tapPhoto(EditLableFragment fragment) throws InterruptedException {
        // taps closer than half a second apart count as one (Utils.canClick)
        Thread.sleep(600);
        // Wait is 600 ms, past the 500 ms gate, so each call counts as a new tap even right after
        // a previous one.
        fragment.getView().findViewById(R.id.lable_layout).performClick();
    }

    private void answer(EditLableFragment fragment, String text) {
        // Request code 2 and the "extra_data" key stand for what the input screen would return;
        // calling onActivityResult directly avoids starting that screen.
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("extra_data", text));
    }

    @Test
    public void aLabelTypedForThePhotoGoesWithIt() throws InterruptedException {
        LiveViewItem item = item(800, 600);
        EditLableFragment fragment = open(item);

        tapPhoto(fragment);
        Intent asked = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(InputLableTextActivity.class.getName(), asked.getComponent().getClassName());
        answer(fragment, "晚霞");
        // The same text a second time is refused with a toast and not added, leaving one label.
        answer(fragment, "晚霞");
        // Labels reach item.labels only when saved, so the size is checked after this call.
        fragment.saveLabels();

        assertEquals(fragment.getString(R.string.cant_add_same_lable), latestToast());
        assertEquals(1, item.labels.size());
        assertEquals("晚霞", item.labels.get(0).tag_name);
    }

    @Test
    public void aPhotoOfAnOddShapeTakesNoLabels() throws InterruptedException {
        EditLableFragment fragment = open(item(3000, 1000));

        tapPhoto(fragment);

        // The photo is refused on the tap itself, before any text is asked for.
        assertEquals(fragment.getString(R.string.picture_too_large_cant_add_lable), latestToast());
    }

    /** The text of the last toast that ToastTool showed in its own view. */
    private static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown; otherwise the text under
        // com.dradenix.tool.R.id.content in the toast's own view.
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(com.dradenix.tool.R.id.content)).getText().toString();
    }
}

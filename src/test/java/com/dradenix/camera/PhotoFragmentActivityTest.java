/*
 * Drives PhotoFragmentActivity through its take-or-pick dialog with Robolectric shadows. Each test
 * grants the permissions it needs, opens the activity and picks a dialog entry with choose. It
 * then takes the picker or camera intent the activity started for a result and feeds back a result
 * built by picked, or null. The assertions read what the activity started next, or the result it
 * set: the label editor for the AppWidget source, a cropped copy for a caller that passed crop
 * options, a camera image marked as taken, nothing without storage permission, and a cancelled
 * result when the picker is cancelled.
 */
package com.dradenix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.camera.model.Image;
import com.dradenix.multiselector.activity.ImageGridActivity;
import com.dradenix.multiselector.bean.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Getting pictures for a screen: picked from the device or taken with the camera, after the
 * permission checks, then cropped for a caller that asks for it, handed back, or sent on to the
 * label editor when the router opened the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoFragmentActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Writes a small file in the cache directory, so the picked path exists on disk.
     */
    private File picture(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private PhotoFragmentActivity open(Intent intent) {
        // setup() runs create, start and resume; idling the main looper afterwards lets work
        // posted during start-up run before a test reads the dialog.
        PhotoFragmentActivity activity = Robolectric.buildActivity(PhotoFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Chooses an entry of the take-or-pick dialog: 0 takes a photo, 1 picks from the device. */
    private void choose(int which) {
        // The cast expects the latest dialog to be the AppCompat dialog the activity showed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The position and the id are both set to which, matching a tap on that entry.
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the result the image grid returns: one ImageItem per file, with only its path set,
     * listed under INTENT_EXTRA_IMAGES.
     */
    private Intent picked(File... files) {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (File file : files) {
            ImageItem item = new ImageItem();
            item.path = file.getPath();
            items.add(item);
        }
        return new Intent().putParcelableArrayListExtra(ImageGridActivity.INTENT_EXTRA_IMAGES, items);
    }

    @Test
    public void picturesPickedFromTheRouterGoOnToTheLabelEditor() throws IOException {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File first = picture("a.jpg");
        File second = picture("b.jpg");
        // A source of AppWidget is what sends the picked pictures on to the label editor, and the
        // limit of 9 is passed on to the grid.
        PhotoFragmentActivity activity = open(new Intent(app, PhotoFragmentActivity.class)
                .putExtra(PhotoFragmentActivity.EXTRA_DATA_FROM, "AppWidget")
                .putExtra(PhotoFragmentActivity.EXTRA_DATA_LIMIT, 9));

        choose(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(9, gallery.getIntExtra(ImageGridActivity.INTENT_EXTRA_LIMIT, 0));
        // receiveResult delivers the result to the activity as the answer to the gallery intent
        // started above.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, picked(first, second));

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dradenix.newliveview.camera.activity.EditLableActivity", editor.getComponent().getClassName());
        // The editor receives Image objects in the picked order, each keeping its file path as
        // originalUri.
        ArrayList<Image> images = editor.getParcelableArrayListExtra("extra_data");
        assertEquals(2, images.size());
        assertEquals(first.getPath(), images.get(0).originalUri.getPath());
        assertEquals(second.getPath(), images.get(1).originalUri.getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCallerThatAsksForACropGetsTheCroppedPictureBack() throws IOException {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File original = picture("head.jpg");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "caller").commitNow();
        // The request is made from a fragment: single(true) gives the grid a limit of 1, and the
        // crop options ask for a 720 by 720 aspect.
        PhotoFragmentActivity.takePhoto(fragment, "head", new GalleryOptions.Builder().single(true).build(),
                new CropOptions.Builder().aspectX(720).aspectY(720).build(), 3000);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PhotoFragmentActivity.class.getName(), started.getComponent().getClassName());

        // The started intent opens the activity as it is, carrying what takePhoto put in it.
        PhotoFragmentActivity activity = open(started);
        // The host is set as the calling activity, as a real start for a result would do.
        shadowOf(activity).setCallingActivity(host.getComponentName());
        choose(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(1, gallery.getIntExtra(ImageGridActivity.INTENT_EXTRA_LIMIT, 0));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, picked(original));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Image> images = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(PhotoFragmentActivity.RESULT_EXTRA_DATA);
        assertEquals(1, images.size());
        assertEquals(original.getPath(), images.get(0).originalUri.getPath());
        // The crop writes a new file, so cropUri differs from the original path and exists on
        // disk, while originalUri keeps the picked path.
        assertNotEquals(original.getPath(), images.get(0).cropUri.getPath());
        assertTrue(new File(images.get(0).cropUri.getPath()).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoTakenWithTheCameraComesBackMarkedAsTaken() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PhotoFragmentActivity activity = open(new Intent(app, PhotoFragmentActivity.class));
        // extra_request_code is put on the running activity's intent after start-up, so only code
        // that reads it later sees the value.
        shadowOf(activity).setCallingActivity(activity.getComponentName());
        activity.getIntent().putExtra("extra_request_code", 2);

        choose(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera result carries no data; the picture is expected at
        // CameraActivity.CAMERA_CROP_PATH.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        ArrayList<Image> images = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(PhotoFragmentActivity.RESULT_EXTRA_DATA);
        assertEquals(1, images.size());
        assertEquals(new File(CameraActivity.CAMERA_CROP_PATH).getPath(), images.get(0).originalUri.getPath());
        // isCamera set to 1 marks the image as taken with the camera.
        assertEquals(1, images.get(0).isCamera);
    }

    @Test
    public void withoutStoragePermissionNothingOpensUntilTheUserAnswers() {
        // No permissions are granted, so choosing the picker must not start it while the
        // permission answer is pending.
        PhotoFragmentActivity activity = open(new Intent(app, PhotoFragmentActivity.class));

        choose(1);

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aCancelledPickerEndsWithoutPictures() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoFragmentActivity activity = open(new Intent(app, PhotoFragmentActivity.class));
        choose(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clears everything started so far, so the check below sees only what follows the cancel.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}

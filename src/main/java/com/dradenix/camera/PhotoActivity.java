/*
 * Fills in the request for the inherited intent helper and starts it for a result; picking,
 * cropping and returning happen in PhotoFragmentActivity. Every overload builds the same kind of
 * intent, with a null title and options where the caller gives none. Each uses one request code
 * both inside the intent and for startActivityForResult.
 */
package com.dradenix.camera;

import android.app.Activity;

import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.camera.model.Param;

/**
 * Gets pictures for its caller through PhotoFragmentActivity: from the camera, or from the
 * device's pictures, as the user chooses, cropped as the caller asks. The caller gets them back
 * under request code 123 (or its own), as a list of Image in "result_extra_data".
 */
public class PhotoActivity extends PhotoFragmentActivity {

    public static final int REQUEST_CODE = 123;
    /** Mode 1: straight to the camera. */
    public static final int MODE_CAMERA = 1;

    public static void takePhoto(Activity activity, int mode) {
        // Title and options are null, and EXTRA_MODE is added on top; with MODE_CAMERA the user is
        // not asked for a source.
        activity.startActivityForResult(intent(activity, null, null, null, REQUEST_CODE).putExtra(EXTRA_MODE, mode), REQUEST_CODE);
    }

    public static void takePhoto(Activity activity, String title, GalleryOptions galleryOptions, CropOptions cropOptions) {
        takePhoto(activity, title, galleryOptions, cropOptions, REQUEST_CODE, null);
    }

    /** As above, with the caller's own request code, under which the pictures come back; param is not read here. */
    public static void takePhoto(Activity activity, String title, GalleryOptions galleryOptions, CropOptions cropOptions,
                                 int requestCode, Param param) {
        activity.startActivityForResult(intent(activity, title, galleryOptions, cropOptions, requestCode), requestCode);
    }

    /** From a fragment, whose onActivityResult gets the pictures under requestCode; param is not read here. */
    public static void takePhoto(androidx.fragment.app.Fragment fragment, String title, GalleryOptions galleryOptions,
                                 CropOptions cropOptions, int requestCode, Param param) {
        // Handed to the inherited fragment overload with the same arguments, less param.
        takePhoto(fragment, title, galleryOptions, cropOptions, requestCode);
    }
}

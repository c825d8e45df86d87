package com.dradenix.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.dradenix.base.MJActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.camera.model.Image;
import com.dradenix.camera.model.Param;
import com.dradenix.multiselector.activity.ImageGridActivity;
import com.dradenix.multiselector.bean.ImageItem;
import com.dradenix.camera.R;

import java.util.ArrayList;

/**
 * Gets pictures for its caller: from the camera, or from the device's pictures, as the user
 * chooses. The caller gets them back under request code 123, as a list of Image in
 * "result_extra_data".
 */
public class PhotoActivity extends MJActivity {

    public static final int REQUEST_CODE = 123;
    public static final String RESULT_EXTRA_DATA = "result_extra_data";
    /** Mode 1: straight to the camera. */
    public static final int MODE_CAMERA = 1;

    private static final String EXTRA_MODE = "extra_mode";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_GALLERY = "extra_gallery_options";
    private static final String EXTRA_CROP = "extra_crop_options";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private Uri cameraUri;

    public static void takePhoto(Activity activity, int mode) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void takePhoto(Activity activity, String title, GalleryOptions galleryOptions, CropOptions cropOptions) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_GALLERY, galleryOptions);
        intent.putExtra(EXTRA_CROP, cropOptions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** As above, with the caller's own request code, under which the pictures come back; param is not read here. */
    public static void takePhoto(Activity activity, String title, GalleryOptions galleryOptions, CropOptions cropOptions,
                                 int requestCode, Param param) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_GALLERY, galleryOptions);
        intent.putExtra(EXTRA_CROP, cropOptions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("camera_uri");
            return;
        }
        if (getIntent().getIntExtra(EXTRA_MODE, 0) == MODE_CAMERA) {
            openCamera();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                .setItems(new CharSequence[]{getString(R.string.photo_take), getString(R.string.photo_pick)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera();
                        } else {
                            openGallery();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", cameraUri);
    }

    private void openCamera() {
        java.io.File file = new java.io.File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        cameraUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        GalleryOptions options = getIntent().getParcelableExtra(EXTRA_GALLERY);
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra(ImageGridActivity.INTENT_EXTRA_LIMIT, options == null || options.getSingle() ? 1 : Math.max(1, options.getLimit()));
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        ArrayList<Image> images = new ArrayList<Image>();
        if (requestCode == REQUEST_CAMERA && cameraUri != null) {
            Image image = new Image(cameraUri.getLastPathSegment(), cameraUri, cameraUri, cameraUri, cameraUri);
            image.isCamera = 1;
            images.add(image);
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            ArrayList<ImageItem> items = data.getParcelableArrayListExtra(ImageGridActivity.INTENT_EXTRA_IMAGES);
            if (items != null) {
                for (ImageItem item : items) {
                    Uri uri = Uri.fromFile(new java.io.File(item.path));
                    images.add(new Image(uri.getLastPathSegment(), uri, uri, uri, uri));
                }
            }
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(RESULT_EXTRA_DATA, images);
        setResult(images.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }

    /** From a fragment, whose onActivityResult gets the pictures under requestCode; param is not read here. */
    public static void takePhoto(androidx.fragment.app.Fragment fragment, String title, GalleryOptions galleryOptions,
                                 CropOptions cropOptions, int requestCode, com.dradenix.camera.model.Param param) {
        Intent intent = new Intent(fragment.getActivity(), PhotoActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_GALLERY, galleryOptions);
        intent.putExtra(EXTRA_CROP, cropOptions);
        fragment.startActivityForResult(intent, requestCode);
    }
}

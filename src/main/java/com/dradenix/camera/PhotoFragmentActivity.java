/*
 * Builds the launch intent, then in onCreate wraps a PhotoCameraImpl in a permission-checking
 * proxy and either opens the camera at once or shows a chooser between camera and gallery. Every
 * open call goes through the proxy, while results come back in onActivityResult straight to the
 * unwrapped camera, which turns them into Image lists. permissionManager is shared by the proxy
 * and onRequestPermissionsResult, so the user's answer reaches the same manager the proxy uses.
 * The activity finishes after any result, with or without pictures.
 */
package com.dradenix.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dradenix.base.MJActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.camera.model.Image;
import com.dradenix.camera.permission.PermissionManager;
import com.dradenix.camera.permission.PhotoPermissionInvocationHandler;

import java.util.ArrayList;

/**
 * Gets pictures for a fragment (router camera/photoFragment): the user takes one with the camera
 * or picks some from the device, after the permission checks of PhotoPermissionInvocationHandler.
 * A caller with a request code gets them back as a list of Image in "result_extra_data"; opened
 * by the router or with request code 0, the pictures go on to the label editor for uploading.
 */
public class PhotoFragmentActivity extends MJActivity {

    /**
     * Key of the ArrayList of Image returned with RESULT_OK to a caller that asked for a result.
     */
    public static final String RESULT_EXTRA_DATA = "result_extra_data";
    public static final String EXTRA_DATA_FROM = "extra_data_from";
    /**
     * Read only when no GalleryOptions extra is present; it then sets the pick limit, which
     * defaults to 1.
     */
    public static final String EXTRA_DATA_LIMIT = "extra_data_limit";

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_GALLERY = "extra_gallery_options";
    private static final String EXTRA_CROP = "extra_crop_options";
    /**
     * Kept in the intent so onActivityResult can tell a result-waiting caller from one whose
     * pictures go to the label editor; 0 means the label editor.
     */
    private static final String EXTRA_REQUEST_CODE = "extra_request_code";
    /** PhotoActivity.MODE_CAMERA here goes straight to the camera. */
    static final String EXTRA_MODE = "extra_mode";
    /** The live view's label editor, named so that this library builds without the live view. */
    private static final String LABEL_EDITOR = "com.dradenix.newliveview.camera.activity.EditLableActivity";

    /**
     * The camera without the permission proxy; onActivityResult calls it directly, since handling
     * a result needs no permission check.
     */
    private PhotoCameraImpl photoCamera;
    /**
     * Proxy built by PhotoPermissionInvocationHandler.bind; openCamera and openGallery go through
     * it so permissions are checked first.
     */
    private PhotoCamera checkedCamera;
    /**
     * Created with the field so it already exists when onCreate builds the permission handler
     * around it.
     */
    private PermissionManager permissionManager = new PermissionManager();

    /**
     * requestCode is both the activity request code and the stored extra. With 5 the fragment gets
     * the list back; with 0 the pictures open the label editor and the fragment sees
     * RESULT_CANCELED, because no result is set.
     */
    public static void takePhoto(Fragment fragment, String title, GalleryOptions galleryOptions, CropOptions cropOptions, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getActivity(), title, galleryOptions, cropOptions, requestCode), requestCode);
    }

    /** The same for a framework fragment, such as the account settings' preference fragment. */
    public static void takePhoto(android.app.Fragment fragment, String title, GalleryOptions galleryOptions, CropOptions cropOptions, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getActivity(), title, galleryOptions, cropOptions, requestCode), requestCode);
    }

    /**
     * Null options are stored as null extras; onCreate then falls back to default gallery options.
     */
    static Intent intent(android.content.Context context, String title, GalleryOptions galleryOptions, CropOptions cropOptions, int requestCode) {
        Intent intent = new Intent(context, PhotoFragmentActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_GALLERY, galleryOptions);
        intent.putExtra(EXTRA_CROP, cropOptions);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        GalleryOptions galleryOptions = intent.getParcelableExtra(EXTRA_GALLERY);
        // With no gallery options, as when started by the router, the limit comes from
        // EXTRA_DATA_LIMIT, or 1 if that is missing too.
        if (galleryOptions == null) {
            galleryOptions = new GalleryOptions.Builder().limit(intent.getIntExtra(EXTRA_DATA_LIMIT, 1)).build();
        }
        CropOptions cropOptions = intent.getParcelableExtra(EXTRA_CROP);
        // Rebuilt on every create, including after a restore, because a pending result and later
        // clicks both need these fields.
        photoCamera = new PhotoCameraImpl(this, galleryOptions, cropOptions);
        checkedCamera = (PhotoCamera) new PhotoPermissionInvocationHandler(this, permissionManager).bind(photoCamera);
        // After recreation the camera or dialog was already started once; returning here avoids
        // opening them again, while the pending result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        if (intent.getIntExtra(EXTRA_MODE, 0) == PhotoActivity.MODE_CAMERA) {
            checkedCamera.openCamera();
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        // Item 0 takes a photo and item 1 picks from the gallery. Cancelling finishes with no
        // result set, so the caller receives RESULT_CANCELED.
        new AlertDialog.Builder(this)
                .setTitle(TextUtils.isEmpty(title) ? getString(R.string.please_select) : title)
                .setItems(new CharSequence[]{getString(R.string.photo_take), getString(R.string.photo_pick)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            checkedCamera.openCamera();
                        } else {
                            checkedCamera.openGallery();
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the permission manager can act on the user's answer to a request made
        // through the proxy.
        permissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // photoCamera decides from requestCode whether the result is its own; null or empty means
        // cancelled, failed or nothing chosen.
        ArrayList<Image> images = photoCamera.onActivityResult(requestCode, resultCode, data);
        if (images == null || images.isEmpty()) {
            // RESULT_FAIL is passed on so the caller can tell a failure from a cancel; every other
            // code becomes RESULT_CANCELED.
            setResult(resultCode == PhotoCameraImpl.RESULT_FAIL ? PhotoCameraImpl.RESULT_FAIL : RESULT_CANCELED);
            finish();
            return;
        }
        // The label editor gets the pictures when there is no calling activity (plain
        // startActivity, as from the router) or when the stored request code is 0; otherwise they
        // return as the result.
        if (getCallingActivity() == null || getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0) == 0) {
            Intent intent = new Intent().setClassName(this, LABEL_EDITOR);
            intent.putParcelableArrayListExtra("extra_data", images);
            startActivity(intent);
        } else {
            Intent result = new Intent();
            result.putParcelableArrayListExtra(RESULT_EXTRA_DATA, images);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}

/*
 * The activity starts a capture through openCamera or openGallery and must pass its own
 * onActivityResult here to get the Image list. Each picture becomes an Image holding its path and
 * file URI, plus the URI of a PNG copy in the crop folder when a crop is asked for; otherwise that
 * URI is the original's. Permission state arrives through permissionNotify and is kept between
 * calls.
 */
package com.dradenix.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.camera.model.Image;
import com.dradenix.camera.permission.PermissionManager;
import com.dradenix.camera.utils.FileUtils;
import com.dradenix.multiselector.activity.ImageGridActivity;
import com.dradenix.multiselector.bean.ImageItem;
import com.dradenix.tool.BitmapTool;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes a picture with CameraActivity or picks pictures with ImageGridActivity for its activity,
 * and turns the results into Image items, cropped to the crop options' aspect where they ask for
 * a crop. Runs only while the permissions are granted: a pending request (WAIT) stops the call.
 */
public class PhotoCameraImpl implements PhotoCamera {

    /**
     * These codes start above RESULT_FIRST_USER, so they never equal RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_FAIL = Activity.RESULT_FIRST_USER + 1;
    public static final int RESULT_CANCEL = Activity.RESULT_FIRST_USER + 2;
    /**
     * This must differ from CameraActivity.REQUEST_CODE, which onActivityResult tests first.
     */
    public static final int REQUEST_GALLERY = 1001;

    private final Activity activity;
    private final GalleryOptions galleryOptions;
    private final CropOptions cropOptions;
    /**
     * Starts as GRANTED, so calls go through before any permissionNotify; any state but WAIT lets
     * them through.
     */
    private PermissionManager.TPermissionType permissionType = PermissionManager.TPermissionType.GRANTED;

    public PhotoCameraImpl(Activity activity, GalleryOptions galleryOptions, CropOptions cropOptions) {
        this.activity = activity;
        this.galleryOptions = galleryOptions;
        this.cropOptions = cropOptions;
    }

    @Override
    public void openCamera() {
        if (permissionType == PermissionManager.TPermissionType.WAIT) {
            return;
        }
        CameraActivity.start(activity, CameraActivity.REQUEST_CODE, null);
    }

    @Override
    public void openGallery() {
        if (permissionType == PermissionManager.TPermissionType.WAIT) {
            return;
        }
        Intent intent = new Intent(activity, ImageGridActivity.class);
        // At least one picture: null options or a limit of 0 or less gives 1, and a limit of 9
        // stays 9.
        int limit = galleryOptions == null ? 1 : Math.max(1, galleryOptions.getLimit());
        intent.putExtra(ImageGridActivity.INTENT_EXTRA_LIMIT, limit);
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    public void permissionNotify(PermissionManager.TPermissionType type) {
        permissionType = type;
    }

    /**
     * The pictures a camera or gallery result carries; null for another request or a cancel.
     */
    public ArrayList<Image> onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result but RESULT_OK, a cancel included, gives null before the request code is
        // looked at.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        ArrayList<Image> images = new ArrayList<>();
        if (requestCode == CameraActivity.REQUEST_CODE) {
            // The camera result carries no picture data: the picture is read from the fixed
            // CAMERA_CROP_PATH.
            Image image = toImage(new File(CameraActivity.CAMERA_CROP_PATH));
            image.isCamera = 1;
            images.add(image);
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            ArrayList<ImageItem> items = data.getParcelableArrayListExtra(ImageGridActivity.INTENT_EXTRA_IMAGES);
            // A gallery result without the list gives an empty list, not null; a gallery result
            // with no Intent at all falls to the else branch and gives null.
            if (items != null) {
                for (ImageItem item : items) {
                    Image image = toImage(new File(item.path));
                    image.isCamera = item.isCamera;
                    images.add(image);
                }
            }
        } else {
            return null;
        }
        return images;
    }

    private Image toImage(File file) {
        Uri uri = Uri.fromFile(file);
        Uri cropUri = uri;
        // cropUri stays the plain file URI unless the options ask for a crop.
        if (cropOptions != null && cropOptions.isNeedCrop()) {
            cropUri = crop(file);
        }
        // the original is the bare path, as its readers take it ("file://" + it, or its path)
        return new Image(FileUtils.getFileNameWithoutExtension(uri), Uri.parse(file.getPath()), uri, cropUri, uri);
    }

    /**
     * Cuts the largest centred part of the aspect asked for, scales it to the output size where
     * one is given, and saves it in the crop folder. The original stays where cropping fails.
     */
    private Uri crop(File file) {
        Bitmap source = BitmapFactory.decodeFile(file.getPath());
        if (source == null) {
            return Uri.fromFile(file);
        }
        // The aspect comes from aspectX and aspectY, else from the output size; when either side
        // is still 0 or less the whole picture is kept.
        int aspectX = cropOptions.getAspectX() > 0 ? cropOptions.getAspectX() : cropOptions.getOutputX();
        int aspectY = cropOptions.getAspectY() > 0 ? cropOptions.getAspectY() : cropOptions.getOutputY();
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // Products are taken as long so large pictures can't overflow int. For example,
            // 4000x3000 at 1:1 has 4000 > 3000, so width becomes 3000 and the cut below starts at
            // x = 500, y = 0.
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) ((long) height * aspectX / aspectY);
            } else {
                height = (int) ((long) width * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        if (cropOptions.getOutputX() > 0 && cropOptions.getOutputY() > 0) {
            // Scaled only when both output sizes are positive, so a 3000x3000 cut with output
            // 300x300 is saved at 300x300.
            cropped = Bitmap.createScaledBitmap(cropped, cropOptions.getOutputX(), cropOptions.getOutputY(), true);
        }
        // The name is the source's with _crop appended, so the same source always gives the same
        // crop name.
        File cropFile = FileUtils.getCropFile(FileUtils.getFileNameWithoutExtension(Uri.fromFile(file)) + "_crop", "png");
        if (!BitmapTool.saveBitmapAsPng(cropped, cropFile.getPath())) {
            return Uri.fromFile(file);
        }
        return Uri.fromFile(cropFile);
    }
}

/*
 * Has no layout of its own: on first creation it opens the system image picker, and a picked image
 * is turned into a file path and passed with the AQI info to AqiCameraSharePresenter for the share
 * page. A cancelled or empty pick finishes the activity at once.
 */
package com.dradenix.mjweather.aqi;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.aqi.entity.AqiPreviewInfo;

/**
 * Takes the photo for an AQI picture: it asks for an image and passes it with the AQI info to the
 * share page, which adds the watermark.
 */
public class AqiCameraActivity extends MJActivity {

    private static final String EXTRA_INFO = "INFO";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_SHARE = 2;
    private AqiPreviewInfo info;

    public static void gotoAqiCameraActivity(Activity activity, AqiPreviewInfo info) {
        Intent intent = new Intent(activity, AqiCameraActivity.class);
        intent.putExtra(EXTRA_INFO, info);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The info arrives from gotoAqiCameraActivity under EXTRA_INFO and is kept for the share
        // step.
        info = (AqiPreviewInfo) getIntent().getSerializableExtra(EXTRA_INFO);
        // After a recreation the picker is already open and its result still arrives, so launching
        // it again would stack a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a missing intent or an intent without a Uri all finish the activity; after a
        // successful hand-off it stays open.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            AqiCameraSharePresenter.startCameraShare(this, REQUEST_SHARE, toPath(data.getData()), info);
            return;
        }
        finish();
    }

    /**
     * A file Uri already holds the path; for a content Uri the media DATA column is queried. An
     * empty cursor or any exception falls back to uri.getPath(), which for a content Uri is the
     * Uri's path rather than a file on disk.
     */
    private String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return uri.getPath();
    }
}

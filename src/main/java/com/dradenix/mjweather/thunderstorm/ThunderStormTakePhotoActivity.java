/*
 * Hosts TsUploadPhotoFragment for the image passed in EXTRA_IMAGE and carries the upload outcome
 * back to ThunderStormActivity. The fragment is attached synchronously, then given the image once
 * the decor view runs the posted task. setUploadSuccess only records the result extras, which the
 * caller reads when this activity finishes.
 */
package com.dradenix.mjweather.thunderstorm;

import android.content.Intent;
import android.os.Bundle;

import com.dradenix.base.MJActivity;
import com.dradenix.camera.model.Image;
import com.dradenix.mjweather.R;

/**
 * Shows the picked storm photo with its tags (TsUploadPhotoFragment) and hands the uploaded
 * photo back to the thunderstorm page.
 */
public class ThunderStormTakePhotoActivity extends MJActivity {

    static final String EXTRA_IMAGE = "image";
    static final String EXTRA_PATH = "path";
    static final String EXTRA_PHOTO_ID = "photo_id";
    private TsUploadPhotoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thunder_storm_take_photo);
        fragment = TsUploadPhotoFragment.newInstance();
        // commitNow attaches the fragment before onCreate continues, so the field refers to an
        // added fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.ts_upload_container, fragment).commitNow();
        final Image image = getIntent().getParcelableExtra(EXTRA_IMAGE);
        if (image == null) {
            // Finishing without a result gives the caller RESULT_CANCELED, which it ignores.
            finish();
            return;
        }
        // the fragment's view is made once the activity starts
        getWindow().getDecorView().post(() -> fragment.showPreview(image));
    }

    public void setUploadSuccess(String path, long photoId) {
        Intent data = new Intent();
        data.putExtra(EXTRA_PATH, path);
        data.putExtra(EXTRA_PHOTO_ID, photoId);
        setResult(RESULT_OK, data);
    }
}

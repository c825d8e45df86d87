/*
 * Builds AqiCameraSharePresenter with itself as callback once the preview view has a size; the
 * presenter then drives the loading indicator, delivers the watermarked bitmap and reports the
 * save. A successful save sets RESULT_OK for the activity that started this one.
 */
package com.dradenix.mjweather.aqi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.R;

/**
 * Shows the photo with the AQI watermark that AqiCameraSharePresenter makes, ready to share.
 */
public class AqiCameraShareActivity extends MJActivity implements AqiCameraSharePresenter.AqiCameraShareCallback {

    private ImageView previewView;
    private View loadingView;
    private AqiCameraSharePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aqi_camera_share);
        previewView = (ImageView) findViewById(R.id.iv_aqi_share_preview);
        loadingView = findViewById(R.id.aqi_share_loading);
        presenter = new AqiCameraSharePresenter(this, this);
        // Posting waits until after the first layout, so the preview's width and height are no
        // longer 0 when the presenter sizes the image to them.
        previewView.post(new Runnable() {
            @Override
            public void run() {
                presenter.loadPreview(previewView.getWidth(), previewView.getHeight());
            }
        });
    }

    @Override
    public void onPreviewSizeReady(int width, int height) {
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // The presenter's finished bitmap replaces whatever the preview showed.
        previewView.setImageBitmap(bitmap);
    }

    @Override
    public void onSaveFailed() {
    }

    @Override
    public void setLandscape(boolean landscape) {
    }

    @Override
    public void onSaveSuccess() {
        // Only sets the result for the starting activity; the page stays open.
        setResult(RESULT_OK);
    }

    @Override
    public void hideLoading() {
        // Hides the loading view the presenter showed through showLoading.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }
}

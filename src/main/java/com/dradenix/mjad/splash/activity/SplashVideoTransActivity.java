/*
 * The extras pass through untouched, so this page needs no knowledge of what they contain. Any
 * result coming back from the video page, whatever its code, closes this page as well.
 */
package com.dradenix.mjad.splash.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradenix.base.MJActivity;

/**
 * Stands between a splash shown on return from the background and its video: it opens
 * SplashVideoActivity with the same extras and closes when the video page does.
 */
public class SplashVideoTransActivity extends MJActivity {
    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the activity is recreated, the video page is already open, so it is not launched a
        // second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, SplashVideoActivity.class);
            if (getIntent() != null && getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivityForResult(intent, REQUEST_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO) {
            finish();
        }
    }

    /**
     * The back key is swallowed, so this page can only close when the video page returns.
     */
    @Override
    public void onBackPressed() {
    }
}

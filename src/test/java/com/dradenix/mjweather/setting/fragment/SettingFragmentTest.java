/*
 * Checks that a failed wallpaper download takes its file name out of SettingFragment's static
 * downloadingFiles set. The test builds SettingActivity against the local StubServer and points a
 * DownloadWallpaperCallback at a URL the server does not have. It then polls the main looper until
 * the name leaves the set.
 */
package com.dradenix.mjweather.setting.fragment;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.activity.SettingActivity;
import com.dradenix.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The settings page's wallpaper download.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** A download that fails lets the same file be asked for again. */
    @Test
    public void aFailedWallpaperDownloadCanBeStartedAgain() throws Exception {
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingFragment.DownloadWallpaperCallback download = new SettingFragment.DownloadWallpaperCallback();
        // The fragment is taken from the activity's fragment manager by its container id
        // fl_container, and has to be set before onClick runs.
        download.fragment = (SettingFragment) activity.getFragmentManager().findFragmentById(R.id.fl_container);
        // no such file on the server: the download fails
        download.downloadUrl = "http://files.weather.example/network/wallpaper.apk";
        download.onClick(null, null);
        // Looks for "wallpaper.apk", the last path segment of downloadUrl. It polls at most 500
        // times at 10 ms, about 5 seconds, idling the main looper so the failure callback can run.
        for (int i = 0; i < 500 && SettingFragment.downloadingFiles.contains("wallpaper.apk"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(SettingFragment.downloadingFiles.contains("wallpaper.apk"));
    }
}

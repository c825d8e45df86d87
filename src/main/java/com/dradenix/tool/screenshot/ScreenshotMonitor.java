package com.dradenix.tool.screenshot;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dradenix.tool.AppDelegate;

import java.util.Locale;

/**
 * Watches the media store for new images and reports the path of one that is a screenshot (its
 * path names a screenshot folder or file) added within the last few seconds.
 */
public class ScreenshotMonitor {
    private static final long MAX_AGE_SECONDS = 10;
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture", "截屏", "截图"};

    private ContentObserver observer;
    private TakeScreenshotListener listener;
    private String lastReportedPath;

    public interface TakeScreenshotListener {
        void onTakeScreenshot(String uri);
    }

    public void setTakeScreenshotListener(TakeScreenshotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkLatest();
            }
        };
        AppDelegate.getAppContext().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListen() {
        if (observer != null) {
            AppDelegate.getAppContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    static boolean isScreenshotPath(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private void checkLatest() {
        ContentResolver resolver = AppDelegate.getAppContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            long now = System.currentTimeMillis() / 1000;
            if (isScreenshotPath(path) && Math.abs(now - added) <= MAX_AGE_SECONDS && listener != null
                    && !path.equals(lastReportedPath)) {
                lastReportedPath = path;
                listener.onTakeScreenshot(path);
            }
        } catch (Exception ignored) {
            // no media permission or provider: nothing to report
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

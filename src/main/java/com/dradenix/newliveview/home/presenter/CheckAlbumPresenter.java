/*
 * Checks the external image store for any photo added in the last day. loadImages runs the query
 * on a pool thread and posts the yes-or-no answer to the main looper for the callback. Any
 * failure, including missing album access, answers false.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;

/**
 * Looks in the user's album for a photo taken in the last day, so that the live tab can invite
 * the user to send it. The album is read off the main thread; the result comes back on it. Without
 * access to the album, the answer is that there is none.
 */
public class CheckAlbumPresenter extends AbsHomePresenter<CheckAlbumPresenter.CheckAlbumPresenterCallback> {
    /**
     * One day in seconds, 86400, because the image store dates added in seconds.
     */
    private static final long RECENT_SECONDS = 24 * 60 * 60;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CheckAlbumPresenter(Context context, CheckAlbumPresenterCallback callback) {
        super(context, callback);
    }

    public void loadImages() {
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                final boolean hasPhoto = hasRecentPhoto();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is read when the answer arrives on the main thread, not
                        // when the check started.
                        if (callback != null) {
                            callback.onCheckResult(hasPhoto);
                        }
                    }
                });
            }
        });
    }

    private boolean hasRecentPhoto() {
        // Milliseconds are turned into seconds before one day is taken off. For example, a time of
        // 1,000,000 s gives 913,600 s.
        long since = System.currentTimeMillis() / 1000 - RECENT_SECONDS;
        Cursor cursor = null;
        try {
            // Only the _ID column is requested, because the answer needs just the row count.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATE_ADDED + ">?",
                    new String[]{String.valueOf(since)}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            MJLogger.e("CheckAlbumPresenter", e);
            // A refused or failed query counts as no photo rather than reaching the caller.
            return false;
        } finally {
            // The cursor is closed on every path, including after a return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public interface CheckAlbumPresenterCallback {
        void onCheckResult(boolean hasPhoto);
    }
}

/*
 * Receives the progress values and the single final result of an upload, with its error text or
 * photo id.
 */
package com.dradenix.mjweather.thunderstorm;

import com.dradenix.base.MJPresenter;

/**
 * Progress and result of a storm photo upload.
 */
interface UpLoadCallback extends MJPresenter.ICallback {
    void onUploadResult(boolean success, String errorMsg, long photoId);

    void onProgressUpdate(int value);
}

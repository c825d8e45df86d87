/*
 * A subclass provides the view and the playback; this base only holds the listener and the
 * default-image flag. A caller sets the listener, puts getVideoView on screen, calls playVideo,
 * and calls release at the end.
 */
package com.dradenix.mjad.splash.view.videoplayer;

import android.view.View;

import com.dradenix.mjad.splash.data.AdSplashVideo;

/**
 * Plays a splash video file in a view and tells its listener how playback goes.
 */
public abstract class AbsAdVideoPlayer {
    protected OnVideoStatListener listener;
    /**
     * Starts true; this class only stores it, for subclasses to read.
     */
    protected boolean showDefaultImage = true;

    public void setOnVideoStatListener(OnVideoStatListener listener) {
        this.listener = listener;
    }

    public void setShowDefaultImage(boolean showDefaultImage) {
        this.showDefaultImage = showDefaultImage;
    }

    public abstract View getVideoView();

    public abstract void playVideo(AdSplashVideo splashVideo);

    public abstract void release();

    public interface OnVideoStatListener {
        /** The player is about to start. */
        void onReadyStart();

        /** The video is prepared and starts playing. */
        void onPrepared();

        /** Playback failed; isPlaying tells whether it had started. */
        void onError(boolean isPlaying);

        /** The ad names no playable file. */
        void onDataError();

        /**
         * Playback reached the end of the file.
         */
        void onCompletion();
    }
}

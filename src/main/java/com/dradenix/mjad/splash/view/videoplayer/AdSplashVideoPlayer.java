/*
 * playVideo first checks that the file exists, then builds a MediaPlayer and prepares it
 * asynchronously. Playback starts in the prepared callback, which also tells the listener. The
 * surface can arrive before or after the player is built: onSurfaceReady and start each attach it
 * if the other already exists. playing records whether playback began, so errors can say so, and
 * release resets it.
 */
package com.dradenix.mjad.splash.view.videoplayer;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;

import com.dradenix.mjad.splash.data.AdSplashVideo;
import com.dradenix.tool.log.MJLogger;

import java.io.File;

/**
 * Plays the splash video's local file with a MediaPlayer onto the surface its view supplies.
 */
public abstract class AdSplashVideoPlayer extends AbsAdVideoPlayer {
    private static final String TAG = "AdSplashVideoPlayer";
    protected MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean playing;

    /** Called by the view once its surface exists; the picture goes there from then on. */
    protected void onSurfaceReady(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void playVideo(AdSplashVideo splashVideo) {
        // A null ad, an empty path, or a path that is not an existing file is reported through
        // onDataError, and no player is created.
        if (splashVideo == null || TextUtils.isEmpty(splashVideo.filePath) || !new File(splashVideo.filePath).isFile()) {
            if (listener != null) {
                listener.onDataError();
            }
            return;
        }
        start(splashVideo);
    }

    private void start(AdSplashVideo splashVideo) {
        if (listener != null) {
            // onReadyStart is sent before any setup, so the listener hears it even if setup then
            // fails.
            listener.onReadyStart();
        }
        try {
            mediaPlayer = new MediaPlayer();
            // With no surface yet, the player is built without one; onSurfaceReady attaches it
            // when the view supplies it.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setDataSource(splashVideo.filePath);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Set before start, so an error from here on reports that playback had begun.
                    playing = true;
                    mp.start();
                    if (listener != null) {
                        listener.onPrepared();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onCompletion();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (listener != null) {
                        listener.onError(playing);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            // Preparing is asynchronous, so this returns at once and playback begins in
            // onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            MJLogger.e(TAG, e);
            if (listener != null) {
                // Setup failures such as a bad data source are reported like playback errors.
                listener.onError(playing);
            }
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            }
            // Cleared, so a second release does nothing and onSurfaceReady does not touch a
            // released player.
            mediaPlayer = null;
        }
        playing = false;
    }
}

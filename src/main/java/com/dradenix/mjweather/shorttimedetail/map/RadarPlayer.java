/*
 * Connects a MapSeekBar to a play button. Status callbacks from the seek bar swap the button's
 * image or enable it, while pause, resume and isPlaying are relayed to the seek bar's status.
 * Frame loading progress goes through cacheListener to the seek bar's loading indicator, and full
 * progress marks the bar READY.
 */
package com.dradenix.mjweather.shorttimedetail.map;

import android.os.Handler;
import android.widget.ImageView;

import androidx.annotation.FloatRange;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.shorttimedetail.model.CacheListener;
import com.dradenix.mjweather.shorttimedetail.view.MapSeekBar;

public class RadarPlayer implements MapSeekBar.onStatusChangeListener {
    private CacheListener cacheListener;
    private MapSeekBar seekBar;
    private ImageView playButton;

    public RadarPlayer(Handler handler, MapSeekBar seekBar, ImageView playButton) {
        this.seekBar = seekBar;
        this.playButton = playButton;
        seekBar.setHandler(handler);
        this.seekBar.setOnStatusChangeListener(this);
        // Built once here, it checks the seek bar field again on every progress call before
        // updating it.
        cacheListener = new CacheListener() {
            @Override
            public void onProgress(@FloatRange(from = 0, to = 1) float progress) {
                if (RadarPlayer.this.seekBar != null) {
                    RadarPlayer.this.seekBar.setLoadingProgress(progress);
                }
            }
        };
    }

    @Override
    public void onPause() {
        playButton.setImageResource(R.drawable.map_play);
    }

    @Override
    public void onPlay() {
        playButton.setImageResource(R.drawable.short_time_map_pause);
    }

    @Override
    public void onReady() {
        playButton.setEnabled(true);
    }

    public boolean isPlaying() {
        return seekBar.isAnimating();
    }

    public void pause() {
        seekBar.setStatus(MapSeekBar.STATUS.PAUSE);
    }

    public void resume() {
        seekBar.setStatus(MapSeekBar.STATUS.RESUME_FROM_SEEK);
    }

    public void loadFrames(String[] frames, int[] times) {
        seekBar.setTimeStrs(frames, times);
    }

    public void updateLoadProgress(@FloatRange(from = 0, to = 1) float progress) {
        if (cacheListener != null) {
            cacheListener.onProgress(progress);
        }
        // Values of 1 or more switch the bar to READY. For example, 0.5 only updates the
        // indicator, while 1.0 updates it and then sets READY.
        if (progress >= 1) {
            seekBar.setStatus(MapSeekBar.STATUS.READY);
        }
    }
}

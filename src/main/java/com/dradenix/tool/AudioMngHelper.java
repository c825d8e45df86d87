/*
 * Reads and sets the volume of one audio stream, music by default, through the system
 * AudioManager, converting between raw volume steps and whole percentages.
 */
package com.dradenix.tool;

import android.content.Context;
import android.media.AudioManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @title 手机声音大小配置
 */
public class AudioMngHelper {
    private AudioManager audioManager;
    private
    @TYPE
    int streamType = AudioManager.STREAM_MUSIC;

    public AudioMngHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getVolumePercent() {
        // Integer arithmetic truncates: 7 of 15 steps gives 700 / 15 = 46.
        return getCurrentVolume() * 100 / getMaxVolume();
    }

    public int getCurrentVolume() {
        return audioManager.getStreamVolume(this.streamType);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(this.streamType);
    }

    public int setVolumePercent(int percent) {
        // Rounds up to the next step: 50 percent of 15 steps is 7.5, giving 8, and the method then
        // reports 800 / 15 = 53. Flag 0 sets the volume without showing any volume UI.
        int currentVolume = (int) Math.ceil(percent * getMaxVolume() * 0.01);
        if (currentVolume <= 0) {
            currentVolume = 0;
        }

        if (currentVolume >= 100) {
            currentVolume = 100;
        }

        audioManager.setStreamVolume(streamType, currentVolume, 0);

        return getVolumePercent();
    }


    /**
     * Source-only marker annotations with no members; TYPE only tags the streamType field.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FLAG {

    }
}

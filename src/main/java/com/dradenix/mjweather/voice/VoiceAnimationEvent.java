/*
 * Event posted on EventBus whenever the voice playback animation should start or stop.
 */
package com.dradenix.mjweather.voice;

public class VoiceAnimationEvent {
    public final boolean playing;

    public VoiceAnimationEvent(boolean playing) {
        this.playing = playing;
    }
}

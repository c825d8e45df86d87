/*
 * Holds one process-wide copy of the avatar panel's state and its single trial-voice player.
 * onAvatarSelected records the pick in memory and in DefaultPrefer. It also sets avatarChanged,
 * which stays set until clearState resets every field. playVoice always calls stopVoice first, so
 * at most one MediaPlayer is alive at a time. Icons animated for that player are collected in
 * voiceIcons, and stopVoice puts them back to trialSelectorRes whether playback ends, fails or is
 * stopped. None of the fields are synchronized.
 */
package com.dradenix.mjweather.assshop.weather;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.voice.VoicePathManger;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the avatar change panel on the weather page: the avatar picked there, whether
 * the panel is showing, and the trial voice that plays for it.
 */
public class WeatherAvatarUtil {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same fields.
     */
    private static final WeatherAvatarUtil INSTANCE = new WeatherAvatarUtil();

    /**
     * -1 means no avatar has been picked in the panel; clearState puts it back to -1.
     */
    private int avatarId = -1;
    private AvatarInfo avatarInfo;
    private boolean avatarChanged;
    private boolean activityShowing;
    private int trialAnimRes = R.drawable.voice_shop_trail_anim;
    private int trialSelectorRes = R.drawable.voice_shop_trail_selector;
    private MediaPlayer player;
    /**
     * Icons that currently show the playing animation; stopVoice resets them and empties the list.
     */
    private final List<ImageView> voiceIcons = new ArrayList<>();

    public static WeatherAvatarUtil getInstance() {
        return INSTANCE;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public AvatarInfo getAvatarInfo() {
        return avatarInfo;
    }

    public void setAvatarInfo(AvatarInfo avatarInfo) {
        this.avatarInfo = avatarInfo;
    }

    public boolean isAvatarChanged() {
        return avatarChanged;
    }

    public boolean isActivityShowing() {
        return activityShowing;
    }

    public void setActivityShowing(boolean showing) {
        activityShowing = showing;
    }

    /**
     * The avatar picked in the panel becomes the weather page's avatar.
     */
    public void onAvatarSelected(AvatarInfo info) {
        avatarInfo = info;
        avatarId = info.id;
        // Stays true until clearState runs; no other method here sets it back to false.
        avatarChanged = true;
        // The pick is persisted as well as held in memory, so the id and prefix outlive
        // clearState, which only resets the fields.
        DefaultPrefer prefer = new DefaultPrefer();
        prefer.setAvatarId(info.id);
        prefer.setAvatarName(info.prefix);
    }

    public void onAvatarDownloadClick() {
        stopVoice();
    }

    public void clearState() {
        stopVoice();
        avatarInfo = null;
        avatarChanged = false;
        avatarId = -1;
    }

    public void setTrialAnimRes(int res) {
        trialAnimRes = res;
    }

    public void setBroadcastingAnim(int res) {
        setTrialAnimRes(res);
    }

    public void setTrialSelectorRes(int res) {
        trialSelectorRes = res;
    }

    public void setVoiceIcon(int res) {
        setTrialSelectorRes(res);
    }

    public void playTrialVoice(int voiceId, ImageView icon) {
        playVoice(voiceId, icon);
    }

    /**
     * Plays the cached trial file of the voice and animates its icon until it ends.
     */
    public void playVoice(int voiceId, final ImageView icon) {
        // Releases any previous player and restores its icons, so two trial voices never overlap
        // and an earlier icon never keeps animating.
        stopVoice();
        String path = new VoicePathManger().getTrailFilePath(voiceId);
        // With no cached trial file the call returns silently: nothing plays, the icon is not
        // animated, and any earlier voice has already been stopped.
        if (!new File(path).exists()) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            // When playback finishes on its own, this releases the player and restores the icons
            // exactly as an explicit stop would.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            // prepare blocks the calling thread until the file is ready; a failure here or in
            // setDataSource goes to the catch.
            player.prepare();
            player.start();
        } catch (Exception e) {
            MJLogger.e("WeatherAvatarUtil", e);
            // Releases the half-built player, so isPlaying turns false and the icon is never
            // switched to the animation.
            stopVoice();
            return;
        }
        if (icon != null) {
            // The icon switches to the animation only after start succeeded; if the drawable is
            // not an AnimationDrawable, it is shown static but still tracked for reset.
            icon.setImageResource(trialAnimRes);
            Drawable drawable = icon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
            voiceIcons.add(icon);
        }
    }

    public boolean isPlaying() {
        // True from the moment playVoice creates a player until stopVoice releases it, including
        // while prepare is still running.
        return player != null;
    }

    public void stopVoice() {
        if (player != null) {
            try {
                // stop can throw IllegalStateException in some player states; the exception is
                // ignored so that release still runs and the reference is dropped.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        resetVoiceIcons();
    }

    public void resetVoiceIcons() {
        for (ImageView icon : voiceIcons) {
            // The selector in effect at reset time is used, so a setTrialSelectorRes call made
            // during playback also affects icons that are already animating.
            icon.setImageResource(trialSelectorRes);
        }
        voiceIcons.clear();
    }
}

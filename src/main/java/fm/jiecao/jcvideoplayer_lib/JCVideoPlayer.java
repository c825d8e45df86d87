/*
 * All player views share one static MediaPlayer and a weak reference to the view that owns it.
 * prepare releases whatever was playing, makes this view the owner, creates a new MediaPlayer with
 * this view as every listener and prepares it asynchronously, and onPrepared then starts playback.
 * Each MediaPlayer callback checks isCurrent first, so a view that has lost ownership ignores late
 * events. Every state change goes through setState, which tells onStateShown and the optional
 * callback.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Video player view: one MediaPlayer shared by all players, the one that plays is the current
 * player. States: 0 normal, 1 preparing, 2 playing, 3 buffering, 5 paused, 6 completed, 7 error.
 */
public abstract class JCVideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /**
     * Non-null from prepare until releaseAllVideos; the playing and paused branches of togglePlay
     * use it directly.
     */
    private static MediaPlayer sMediaPlayer;
    /**
     * Weak, so this static field alone does not keep a player view reachable; once that view is
     * collected, isCurrent is false for every view.
     */
    private static WeakReference<JCVideoPlayer> sCurrent;

    /** current state */
    public int currentState = CURRENT_STATE_NORMAL;
    /** screen the player was set up for (0 list, 1 normal) */
    protected int screen;
    protected String url;
    protected Object[] objects;
    protected boolean loop;
    protected boolean mute;
    protected boolean localFile;
    protected boolean needWifi;
    protected boolean autoRotate;
    protected VideoPlayStateChangeCallBack stateChangeCallBack;

    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the video source; false when the same url is set again. */
    public boolean setUp(String url, int screen, Object... objects) {
        // Returns false only when the same url is set again on a player that is not in the normal
        // state; in the normal state the same url is accepted and set up again.
        if (this.url != null && this.url.equals(url) && currentState != CURRENT_STATE_NORMAL) {
            return false;
        }
        // Setting up the owner of the shared player stops its playback first; other players are
        // left alone.
        if (isCurrent()) {
            releaseAllVideos();
        }
        this.url = url;
        this.screen = screen;
        this.objects = objects;
        // setState returns early when the state is already normal, so no state callback fires in
        // that case.
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    /** Start button: starts (or resumes) a stopped video, pauses a playing one. */
    public void togglePlay() {
        switch (currentState) {
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                sMediaPlayer.pause();
                setState(CURRENT_STATE_PAUSE);
                break;
            case CURRENT_STATE_PAUSE:
                sMediaPlayer.start();
                setState(CURRENT_STATE_PLAYING);
                break;
            default:
                // Normal, completed, error and preparing all start over with a new prepare; for
                // example, a completed video plays again from the start.
                prepare();
        }
    }

    /** Stops this player's playback: pauses a playing video, drops one still preparing. */
    public void stopPlayback() {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            togglePlay();
        } else if (currentState == CURRENT_STATE_PREPARING && isCurrent()) {
            releaseAllVideos();
        }
    }

    private void prepare() {
        if (url == null || url.length() == 0) {
            setState(CURRENT_STATE_ERROR);
            return;
        }
        // Releasing first sets the previous owner back to normal and frees its MediaPlayer before
        // this view takes over.
        releaseAllVideos();
        sCurrent = new WeakReference<>(this);
        sMediaPlayer = new MediaPlayer();
        sMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        sMediaPlayer.setOnPreparedListener(this);
        sMediaPlayer.setOnCompletionListener(this);
        sMediaPlayer.setOnErrorListener(this);
        sMediaPlayer.setOnInfoListener(this);
        sMediaPlayer.setLooping(loop);
        // The state is set before setDataSource, so a url that fails there moves straight from
        // preparing to error.
        setState(CURRENT_STATE_PREPARING);
        try {
            sMediaPlayer.setDataSource(url);
            sMediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(CURRENT_STATE_ERROR);
        }
    }

    private boolean isCurrent() {
        return sCurrent != null && sCurrent.get() == this;
    }

    protected void setState(int state) {
        if (currentState == state) {
            return;
        }
        currentState = state;
        onStateShown(state);
        if (stateChangeCallBack != null) {
            stateChangeCallBack.onStateChanged(state);
        }
    }

    /** Shows the controls of a state. */
    protected abstract void onStateShown(int state);

    public int getCurrentState() {
        return currentState;
    }

    public boolean getIsNeedWifi() {
        return needWifi;
    }

    /** Whether playback needs Wi-Fi. */
    public void setNeedWifi(boolean needWifi) {
        this.needWifi = needWifi;
    }

    /** Repeats the video at its end. */
    public void setLoop(boolean loop) {
        this.loop = loop;
        if (isCurrent() && sMediaPlayer != null) {
            sMediaPlayer.setLooping(loop);
        }
    }

    /** The source is a file on the device. */
    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }

    /** Turns to landscape in full screen. */
    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setStateChangeCallBack(VideoPlayStateChangeCallBack callBack) {
        stateChangeCallBack = callBack;
    }

    /** Turns the sound off or on. */
    public void setMuted(boolean mute) {
        setMute(mute);
    }

    protected void setMute(boolean mute) {
        this.mute = mute;
        if (isCurrent() && sMediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            sMediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!isCurrent()) {
            return;
        }
        // Mute is applied here because every prepare creates a new MediaPlayer, which starts at
        // full volume.
        setMute(mute);
        mp.start();
        setState(CURRENT_STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isCurrent()) {
            setState(CURRENT_STATE_AUTO_COMPLETE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (isCurrent()) {
            setState(CURRENT_STATE_ERROR);
        }
        // Returning true marks the error as handled, so the MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (!isCurrent()) {
            return false;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // Buffering start is accepted in any state, but buffering end only returns to playing
            // from the buffering state, so a pause made during buffering stays paused.
            setState(CURRENT_STATE_PLAYING_BUFFERING_START);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                && currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            setState(CURRENT_STATE_PLAYING);
        }
        return false;
    }

    /** Stops and releases the playing video; its player goes back to the normal state. */
    public static void releaseAllVideos() {
        JCVideoPlayer current = sCurrent == null ? null : sCurrent.get();
        // The reference is cleared before setState, so the old owner's onStateShown already sees
        // itself as not current.
        sCurrent = null;
        if (sMediaPlayer != null) {
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
        if (current != null) {
            current.setState(CURRENT_STATE_NORMAL);
        }
    }

    /** Back press: true when the player consumed it (a playing video is stopped). */
    public static boolean backPress() {
        JCVideoPlayer current = sCurrent == null ? null : sCurrent.get();
        // Any state other than normal, including paused, completed and error, consumes the back
        // press and resets the player.
        if (current != null && current.currentState != CURRENT_STATE_NORMAL) {
            releaseAllVideos();
            return true;
        }
        return false;
    }

    /** Page resumed: a paused video goes on playing. */
    public static void goOnPlayOnResume() {
        JCVideoPlayer current = sCurrent == null ? null : sCurrent.get();
        // Only a paused owner resumes, through the paused case of togglePlay, which calls start.
        if (current != null && current.currentState == CURRENT_STATE_PAUSE) {
            current.togglePlay();
        }
    }
}

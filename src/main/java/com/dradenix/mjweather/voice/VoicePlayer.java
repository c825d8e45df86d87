/*
 * Plays a prepared forecast file from app-private storage, optionally mixed with a background
 * track. Each file gets its own MediaPlayer. init builds the players, and play prepares both
 * asynchronously. onPrepared starts each player independently. When the content ends while the
 * background is still playing, the background volume fades down, the player stops, and the user's
 * volume is restored. Audio focus changes and phone calls pause and resume both players. Every
 * stop releases the players and deletes the files, so init must follow a fresh preparation.
 */
package com.dradenix.mjweather.voice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dradenix.common.MJProperty;
import com.dradenix.mjweather.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class VoicePlayer implements OnPreparedListener, OnCompletionListener, OnErrorListener, OnInfoListener {
	/**
	 * init never creates a background player when the model from MJProperty.getDeviceModel()
	 * exactly matches an entry here.
	 */
	private static Set<String> unsupportedModels = new HashSet<>();
	static {
		unsupportedModels.add("MI 5");
		unsupportedModels.add("MIX");
		unsupportedModels.add("MI NOTE Pro");
		unsupportedModels.add("MI 5s");
	}

	private final Context context;
	public interface OnVoiceFinishedListener {
		void onVoiceFinished();
	}

	private MediaPlayer contentPlayer;
	private MediaPlayer bgPlayer;
	/**
	 * Starts true. Once init sets it to false it is never set back, so this instance plays content
	 * only from then on.
	 */
	private boolean hasBgAudio = true;
	/**
	 * Created on the constructing thread; the delayed tasks below run on that thread's looper.
	 */
	private final Handler handler = new Handler();
	private OnAudioFocusChangeListener focusListener;
	private final TelephonyManager telephonyManager;
	private OnVoiceFinishedListener finishedListener;
	/**
	 * Volume restored by stopWithVolume; the fade-out only restores correctly if this is captured
	 * before lowering begins.
	 */
	private int savedVolume;
	private AudioManager audioManager;
	/**
	 * Set when a call pauses playback, so that an idle state resumes only playback the call itself
	 * paused.
	 */
	private boolean pausedByCall;
	/**
	 * Guards delayed tasks and completion handling after a manual stop; prepareAndPlay clears it.
	 */
	private boolean stopped;

	public VoicePlayer(Context context, OnVoiceFinishedListener listener) {
		this.context = context;
		finishedListener = listener;
		telephonyManager = (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));
	}

	/**
	 * Opens the file from app-private storage and hands its descriptor to a new MediaPlayer. The
	 * player is left unprepared, and prepareAsync later triggers onPrepared.
	 */
	private MediaPlayer createPlayer(String file) throws Exception {
		FileInputStream fis = context.openFileInput(file);
		MediaPlayer player = new MediaPlayer();
		if (fis != null) {
			if (fis.getFD() != null) {
				player.setDataSource(fis.getFD());
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
				player.setOnInfoListener(this);
			}
			fis.close();
		}
		return player;
	}

	/**
	 * Returns false when the forecast file is missing or creating a player throws; in the second
	 * case everything is released and the files are deleted.
	 */
	public boolean init() {
		MJLogger.i("VoicePlayer", "init");
		try {
			File voiceFile = context.getFileStreamPath("Voice_forecast.mp3");
			if(!voiceFile.exists()){
				return false;
			}
			contentPlayer = createPlayer("Voice_forecast.mp3");

			if (hasBgAudio) {
				File file = context.getFileStreamPath("Voice_bg.mp3");
				if (!file.exists() || unsupportedModels.contains(MJProperty.getDeviceModel())) {
					// bg file not exist or unsupport devices will be excluded
					hasBgAudio = false;
				} else {
					bgPlayer = createPlayer("Voice_bg.mp3");
				}
			}
			// GAIN_TRANSIENT is requested in requestFocus, so both gain kinds resume and both loss
			// kinds pause.
			focusListener = new OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focusChange) {
					MJLogger.i("VoicePlayer", "onAudioFocusChange :" + focusChange);
					switch (focusChange) {
						case AudioManager.AUDIOFOCUS_GAIN:
						case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
							resumePlayers();
							break;

						case AudioManager.AUDIOFOCUS_LOSS:
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
							pausePlayers();
							break;
					}
				}
			};
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			return true;
		} catch (Exception e) {
			MJLogger.e("VoicePlayer", e);
			release();
			return false;
		}
	}

	private void pausePlayers() {
		if (contentPlayer != null && contentPlayer.isPlaying()) {
			contentPlayer.pause();
		}
		if (bgPlayer != null && bgPlayer.isPlaying()) {
			bgPlayer.pause();
		}
	}

	private void resumePlayers() {
		if (contentPlayer != null && !contentPlayer.isPlaying()) {
			contentPlayer.start();
		}
		if (bgPlayer != null && !bgPlayer.isPlaying()) {
			bgPlayer.start();
		}
	}

	public void play() {
		MJLogger.i("VoicePlayer", "play");
		prepareAndPlay();
	}

	public void setOnVoiceFinishedListener(OnVoiceFinishedListener listener) {
		finishedListener = listener;
	}

	/**
	 * The listener fires at most once and is then cleared, so a stop that follows an earlier
	 * finish does not call it again.
	 */
	private void notifyFinished() {
		EventBus.getDefault().post(new VoiceAnimationEvent(false));
		if (finishedListener != null) {
			MJLogger.i("VoicePlayer", "mFinishedListener != null");
			finishedListener.onVoiceFinished();
		}
		finishedListener = null;
	}

	/**
	 * Only the content player is checked; a background track still playing after the content ends
	 * counts as not playing.
	 */
	public boolean isPlaying() {
		return contentPlayer != null && contentPlayer.isPlaying();
	}

	public void stop() {
		stopWithVolume(true);
	}

	/**
	 * With ignore true, the current volume is saved and then set again, leaving it unchanged. With
	 * false, the volume saved in onCompletion is restored, undoing the fade. For example, volume
	 * 10 at completion lowered to 3 comes back to 10.
	 */
	private void stopWithVolume(boolean ignore) {
		MJLogger.i("VoicePlayer", "stop:" + ignore);
		if (ignore) {
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		// Pending fade and close tasks are removed so they cannot act on released players.
		handler.removeCallbacks(lowerVolumeTask);
		handler.removeCallbacks(closeAlertTask);
		// in case handler post task delayed is executed,after we manually stop audio play
		stopped = true;
		if (contentPlayer != null && contentPlayer.isPlaying()) {
			contentPlayer.stop();
		}
		if (bgPlayer != null && bgPlayer.isPlaying()) {
			bgPlayer.stop();
		}
		// release deletes the prepared files, so another init fails until the files are prepared
		// again.
		release();

		if (audioManager != null) {
			try {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
			} catch (SecurityException e) {
				MJLogger.e("VoicePlayer", e);
			}

		}
		notifyFinished();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		MJLogger.i("VoicePlayer", "onPrepared call MediaPlayer start");
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		MJLogger.i("VoicePlayer", "onCompletion");
		if (mp == contentPlayer) {
			// save current volume before it is lowered
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (bgPlayer != null && bgPlayer.isPlaying() && !stopped) {
				handler.postDelayed(lowerVolumeTask, 2000);
				handler.postDelayed(closeAlertTask, 4000);
				Intent intent = new Intent();
				intent.setAction("com.dradenix.mjweather.broadcast.changestate");
				intent.putExtra("change", true);
				context.sendBroadcast(intent);
			} else {
				MJLogger.i("VoicePlayer", "onCompletion stop true");
				stop();
			}
		}
		// Posted for every completion, content or background, as a last-resort stop 20 s later;
		// prepareAndPlay removes it.
		handler.postDelayed(stopTask, 20 * 1000);
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		MJLogger.i("VoicePlayer", "onError what:" + what + ", extra:" + extra);
		// Returning false makes MediaPlayer call onCompletion after an error, so errors reach the
		// same stop path.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		MJLogger.i("VoicePlayer", "onInfo what:" + what + ", extra:" + extra);
		return false;
	}

	/**
	 * Safe to call repeatedly, since fields are nulled; it also gives up audio focus.
	 */
	public void release() {
		MJLogger.i("VoicePlayer", "release");
		if ( contentPlayer!= null){
			contentPlayer.release();
			contentPlayer = null;
		}
		if ( bgPlayer!= null){
			bgPlayer.release();
			bgPlayer = null;
		}
		deleteVoiceFiles();
		abandonAudioFocus();
	}

	private boolean abandonAudioFocus() {
		MJLogger.i("VoicePlayer", "abandonFocus");
		// Returns false when init never ran, because focusListener is still null.
		return focusListener != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(focusListener);
	}

	/**
	 * A stopTask still pending from an earlier completion is removed first, so it cannot cut off
	 * this playback.
	 */
	private void prepareAndPlay() {
		MJLogger.i("VoicePlayer", "playWeather");
		if (handler != null) {
			handler.removeCallbacks(stopTask);
		}
		try {
			if (hasBgAudio && bgPlayer != null) {
				// The background is prepared first. A failure here stops everything and shows an
				// error toast.
				bgPlayer.prepareAsync();
				MJLogger.i("VoicePlayer", "mBgPlayer.prepareAsync()");
			}

			if (contentPlayer != null) {
				contentPlayer.prepareAsync();
				MJLogger.i("VoicePlayer", "mContentPlayer.prepareAsync()");
			}
		} catch (Exception e) {
			stop();
			Toast.makeText(AppDelegate.getAppContext(), AppDelegate.getAppContext().getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
			MJLogger.e("VoicePlayer", e);
			return;
		}
		try {
			// A new call-state listener is registered on each play, and only when the phone-state
			// permission is held.
			if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
				MJLogger.i("VoicePlayer", "has phone permission add phone call listener");
				telephonyManager.listen(new PhoneCallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
			}
		} catch (Exception e) {
			MJLogger.e("VoicePlayer", e);
		}
		// The flag is cleared before focus is requested, so completion handling and the fade treat
		// this as a live playback.
		stopped = false;
		requestFocus();
	}

	private class PhoneCallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (pausedByCall) {
						resumePlayers();
						pausedByCall = false;
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					pausedByCall = true;
					pausePlayers();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					pausedByCall = true;
					pausePlayers();
					break;
			}
		}
	}

	/**
	 * Asks for transient focus on the music stream; the result is not checked by prepareAndPlay.
	 */
	private boolean requestFocus() {
		MJLogger.i("VoicePlayer", "requestFocus");
		return focusListener != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	/**
	 * Removes the content, background and ad audio files from app-private storage. Failed deletes
	 * are only logged.
	 */
	private void deleteVoiceFiles() {
		File file = context.getFileStreamPath("Voice_forecast.mp3");
		if (file != null && file.exists()) {
			boolean succeed = file.delete();
			if (!succeed) {
				MJLogger.w("VoicePlayer", "File delete failed");
			}
		}
		file = context.getFileStreamPath("Voice_bg.mp3");
		if (file != null && file.exists()) {
			boolean succeed = file.delete();
			if (!succeed) {
				MJLogger.w("VoicePlayer", "File delete failed");
			}
		}
		file = context.getFileStreamPath("Front_ad.mp3");
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	private final Runnable lowerVolumeTask = new Runnable() {
		@Override
		public void run() {
			adjustLowerVolume();
		}
	};

	private final Runnable closeAlertTask = new Runnable() {

		@Override
		public void run() {
			MJLogger.i("VoicePlayer", "CloseAlertActivity stop false");
			stopWithVolume(false);
		}
	};

	/**
	 * Fallback stop scheduled by onCompletion; it saves and restores the current volume, so the
	 * volume is unchanged.
	 */
	private final Runnable stopTask = new Runnable() {
		@Override
		public void run() {
			MJLogger.i("VoicePlayer", "stop");
			stop();
		}
	};

	/**
	 * Lowers the music volume one step every 120 ms until it reaches 0, then stops and restores
	 * savedVolume, and also sends the stop-play broadcast. If each call lowers one step, volume 10
	 * reaches 0 by about 3.08 s after completion; the run at 3.20 s then stops, before the 4 s
	 * closeAlertTask.
	 */
	private void adjustLowerVolume() {
		MJLogger.i("VoicePlayer", "adjustLowerVolume");
		int oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		MJLogger.i("VoicePlayer", "volume = " + oldVolume);
		if (oldVolume == 0) {
			MJLogger.d("VoicePlayer", "adjustLowerVolume stop false");
			stopWithVolume(false);
			Intent intent = new Intent();
			intent.setAction("com.dradenix.mjweather.stop_play_voice");
			context.sendBroadcast(intent);
		} else {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
			if (!stopped) {
				handler.removeCallbacks(lowerVolumeTask);
				handler.postDelayed(lowerVolumeTask, 120);
			}
		}
	}
}

/*
 * Starts and stops the spoken weather forecast through one shared VoicePlayer and a static playing
 * flag. Each entry point checks that a current area and its weather data exist, asks
 * VoiceContentMgr to prepare the audio files, then calls init and play on the player from the
 * prepare callback. VoiceAnimationEvent posts on EventBus tell listeners when to show or hide the
 * playing animation. A user call made while playing acts as a stop. The alarm path instead checks
 * the player's own state, and on failure it sends a stop-play broadcast.
 */
package com.dradenix.mjweather.voice;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.Gravity;
import android.widget.Toast;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import org.greenrobot.eventbus.EventBus;

public class PlayerUtil {
	/**
	 * One player is shared by every entry point. Later calls only replace its finished listener,
	 * and only releasePlayer drops it so that the next call builds a new one.
	 */
	private static VoicePlayer voicePlayer;
	/**
	 * Read by playVoiceWithListener, playVoice and stopVoice. It becomes true only after play()
	 * succeeds, and becomes false on stop or when a finished listener calls setPlaying(false).
	 * playVoiceByAlarm and pauseVoice ask the player directly instead.
	 */
	private static boolean playing;

	/**
	 * Toggles playback. While playing it stops, hides the animation and cancels the notification;
	 * otherwise it validates the data and prepares the files asynchronously.
	 */
	public static void playVoiceWithListener(final Context c, VoicePlayer.OnVoiceFinishedListener listener){
		try {
			if (voicePlayer == null) {
				voicePlayer = new VoicePlayer(c, listener);
			} else {
				voicePlayer.setOnVoiceFinishedListener(listener);
			}

			// The flag, not the MediaPlayer state, decides the branch, so a listener that never
			// resets the flag makes the next call a stop.
			if (playing) {
				voicePlayer.stop();
				setPlaying(false);
				EventBus.getDefault().post(new VoiceAnimationEvent(false));
				cancelNotification(c);
			} else {
				MJLogger.d("tl", "prepareVoiceFile");
				AreaInfo current = MJAreaManager.getCurrentArea();
				// With no current area there is nothing to speak, so the animation is switched off
				// and preparation is skipped.
				if(current == null) {
					Toast.makeText(c, R.string.voice_is_empty, Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new VoiceAnimationEvent(false));
					return;
				}
				WeatherProvider provider = WeatherProvider.getInstance();
				if(provider.getWeather(current) == null){
					Toast.makeText(c, R.string.voice_is_empty, Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new VoiceAnimationEvent(false));
					return;
				}
				AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
				// A muted music stream only produces a warning; preparation still goes ahead.
				if(am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
					Toast toast = Toast.makeText(c, R.string.volume_is_close, Toast.LENGTH_SHORT);
					int screenWidth = DeviceTool.getScreenWidth();
					// On wide screens the toast is moved down from the centre by a quarter of the
					// width, for example 270 px when the width is 1080.
					if(screenWidth >= 720) {
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, screenWidth / 4);
					}
					toast.show();
				}
				VoiceContentMgr.getInstance().prepareVoiceFile(c, false, false, new VoiceContentMgr.OnPrepareFileListener() {
					@Override
					public void onPrepared(boolean succeed, VoiceContentMgr.CombineResult contentResult, VoiceContentMgr.CombineResult bgResult) {
						MJLogger.d("tl", "onPrepareFinish: " + succeed);
						if(succeed){
							// The animation starts before init is tried, so each error path below
							// must post false again.
							EventBus.getDefault().post(new VoiceAnimationEvent(true));
							boolean initSuccess = voicePlayer != null && voicePlayer.init();
							// Any missing result, any non-zero result code or a failed init counts
							// as a failure. The null check on voicePlayer covers a releasePlayer
							// call made while preparation was running.
							if(contentResult == null || bgResult == null || contentResult.code != 0 || bgResult.code != 0 || !initSuccess){
								EventBus.getDefault().post(new VoiceAnimationEvent(false));
								MJLogger.e("PlayerUtil", "voice_play_error 2");
								Toast.makeText(c, c.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
							}else {
								voicePlayer.play();
								setPlaying(true);
							}
						}else{
							EventBus.getDefault().post(new VoiceAnimationEvent(false));
							Toast.makeText(c, c.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancelled() {
						EventBus.getDefault().post(new VoiceAnimationEvent(false));
					}
				});
			}
		}catch(Exception e){
			MJLogger.e("PlayerUtil", e);
		}
	}

	/**
	 * The same toggle without a caller-supplied listener; the listener installed here only clears
	 * the playing flag when the player finishes.
	 */
	public static void playVoice(final Context c){
		if(voicePlayer == null){
			voicePlayer = new VoicePlayer(c, new VoicePlayer.OnVoiceFinishedListener() {
				@Override
				public void onVoiceFinished() {
					setPlaying(false);
				}
			});
		}else{
			voicePlayer.setOnVoiceFinishedListener(new VoicePlayer.OnVoiceFinishedListener() {
				@Override
				public void onVoiceFinished() {
					setPlaying(false);
				}
			});
		}

		// Stopping here posts no animation event and leaves the notification in place, unlike
		// stopVoice.
		if(playing){
			if(voicePlayer != null) {
				voicePlayer.stop();
				setPlaying(false);
			}
		}else{
			AreaInfo current = MJAreaManager.getCurrentArea();
			if(current == null) {
				Toast.makeText(c, R.string.voice_is_empty, Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new VoiceAnimationEvent(false));
				return;
			}
			WeatherProvider provider = WeatherProvider.getInstance();
			if(provider.getWeather(current) == null){
				Toast.makeText(c, R.string.voice_is_empty, Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new VoiceAnimationEvent(false));
				return;
			}
			AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
			if(am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
				Toast toast = Toast.makeText(c, R.string.volume_is_close, Toast.LENGTH_SHORT);
				int screenWidth = DeviceTool.getScreenWidth();
				if(screenWidth >= 720) {
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, screenWidth / 4);
				}
				toast.show();
			}
			// This callback posts no animation events; it starts the player only when both result
			// codes are 0 and init succeeds.
			VoiceContentMgr.getInstance().prepareVoiceFile(c, false, false, new VoiceContentMgr.OnPrepareFileListener() {
				@Override
				public void onPrepared(boolean succeed, VoiceContentMgr.CombineResult contentResult, VoiceContentMgr.CombineResult bgResult) {
					if(succeed){
						boolean initSuccess = voicePlayer.init();
						if(contentResult.code != 0 || bgResult.code != 0 || !initSuccess){
							MJLogger.e("PlayerUtil", "voice_play_error 1");
							Toast.makeText(c, c.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
						}else {
							voicePlayer.play();
							setPlaying(true);
						}
					}else{
						MJLogger.e("PlayerUtil", "voice_play_error 1");
						Toast.makeText(c, c.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onCancelled() {

				}
			});
		}
	}

	/**
	 * Frees the media players and deletes the prepared files; the next play call creates a new
	 * VoicePlayer.
	 */
	static void releasePlayer() {
		if (voicePlayer != null) {
			voicePlayer.release();
			voicePlayer = null;
		}
	}

	public static void setPlaying(boolean playing) {
		PlayerUtil.playing = playing;
	}

	/**
	 * Alarm-triggered playback. A request that arrives while content audio is playing is ignored
	 * rather than treated as a stop, and the volume check is skipped.
	 */
	static void playVoiceByAlarm(final Context c, final VoicePlayer.OnVoiceFinishedListener listener) {
		MJLogger.i("PlayerUtil", "startVoicePlayByAlarm");
		if (voicePlayer == null) {
			voicePlayer = new VoicePlayer(c, listener);
		} else {
			voicePlayer.setOnVoiceFinishedListener(listener);
		}
		if(voicePlayer.isPlaying()){
			// 已经在播放状态
			MJLogger.i("PlayerUtil", "startVoicePlayByAlarm " + "in playing state" + " return");
			return;
		}
		AreaInfo areaInfo = MJAreaManager.getCurrentArea();
		if (areaInfo == null) {
			MJLogger.i("PlayerUtil", "current AreaInfo null play failed");
			Toast.makeText(c, R.string.voice_is_empty, Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new VoiceAnimationEvent(false));
			return;
		}
		WeatherProvider provider = WeatherProvider.getInstance();
		if(provider.getWeather(areaInfo) == null){
			MJLogger.i("PlayerUtil", "current weather data null play failed");
			Toast.makeText(c, R.string.voice_is_empty, Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new VoiceAnimationEvent(false));
			return;
		}
		// Both prepare flags are true here, unlike the user-triggered paths.
		VoiceContentMgr.getInstance().prepareVoiceFile(c, true, true, new VoiceContentMgr.OnPrepareFileListener() {
			@Override
			public void onCancelled() {
				MJLogger.i("PlayerUtil", "onPrepareCancel");
			}

			@Override
			public void onPrepared(boolean succeed,
										VoiceContentMgr.CombineResult contentResult, VoiceContentMgr.CombineResult bgResult) {
				MJLogger.i("PlayerUtil", "onPrepareFinish: " + succeed);
				// A player released during preparation is handled like a failed preparation.
				if (succeed && voicePlayer != null) {
					boolean initSuccess = voicePlayer.init();
					if (contentResult.code == 0 && bgResult.code == 0 && initSuccess) {
						MJLogger.i("PlayerUtil", "all success start play");
						voicePlayer.play();
						EventBus.getDefault().post(new VoiceAnimationEvent(true));
						setPlaying(true);
					} else {
						MJLogger.i("PlayerUtil", "something wrong during prepare "
								+ "contentResult.resultCode:"+contentResult.code + ", bgResult.resultCode:" + bgResult.code + ", succeed:" + initSuccess);
						// The stop-play broadcast lets other components end their alarm state when
						// playback cannot start.
						Intent intent = new Intent();
						intent.setAction("com.dradenix.mjweather.stop_play_voice");
						c.sendBroadcast(intent);
						MJLogger.e("PlayerUtil", "voice_play_error 3");
						Toast.makeText(c, c.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
						EventBus.getDefault().post(new VoiceAnimationEvent(false));
					}
				} else {
					MJLogger.i("PlayerUtil", "something wrong during prepare");
					Intent intent = new Intent();
					intent.setAction("com.dradenix.mjweather.stop_play_voice");
					c.sendBroadcast(intent);
					Toast.makeText(c, c.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new VoiceAnimationEvent(false));
				}
			}
		});
	}

	/**
	 * Stops only when the content player is actually playing, regardless of the flag.
	 */
	static void pauseVoice() {
		if(voicePlayer != null && voicePlayer.isPlaying()){
			voicePlayer.stop();
			setPlaying(false);
		}
	}

	/**
	 * Acts only when the flag says playing; stopping also runs the player's finished listener
	 * through VoicePlayer.stop.
	 */
	public static void stopVoice(Context c) {
		if (voicePlayer == null) {
			return;
		}
		// stopVoice should callback listener
		if (playing) {
			voicePlayer.stop();
			setPlaying(false);
			EventBus.getDefault().post(new VoiceAnimationEvent(false));
			cancelNotification(c);
		}
	}

	/**
	 * Removes the notification posted under id 0.
	 */
	private static void cancelNotification(Context c) {
		NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}

}

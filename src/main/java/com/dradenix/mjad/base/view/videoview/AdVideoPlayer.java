/*
 * Wraps the library video player for ads: it loads playback settings from an AdVideoPlayerParam
 * and forwards preview, detail, volume and playback-state events to an optional
 * IAdVideoCustomCallback. The state callback uses fields of the param as shared state, stamping a
 * start time when playback begins and reporting the elapsed time on pause or completion.
 * setIAdVideoCustomCallback should be called before setAdVideoPlayerParam, because auto-play there
 * runs updatePlayState, whose interception check is skipped while no callback is set.
 */
package com.dradenix.mjad.base.view.videoview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.data.AdVideoPlayerParam;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import fm.jiecao.jcvideoplayer_lib.FullDetailClickCallBack;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.PreviewViewClickCallBack;
import fm.jiecao.jcvideoplayer_lib.VideoPlayStateChangeCallBack;
import fm.jiecao.jcvideoplayer_lib.VolumeClickCallBack;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AdVideoPlayer extends JCVideoPlayerStandard implements IVideoControl {
	/**
	 * Holds the configuration and also the mutable timing state (lastStartShowTime,
	 * lastStateChanged) written by the state callback; the state and detail callbacks do nothing
	 * while it is null.
	 */
	public AdVideoPlayerParam playerParam;
	protected IAdVideoCustomCallback customCallback;

	public AdVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Installed once here, so the library callbacks exist before any param or custom callback
		// is assigned; each handler reads the fields at event time.
		initCallbacks();
	}

	/**
	 * 初始化回调事件
	 */
	private void initCallbacks() {
		// 设置预览点击回调
		setPreviewClickCallBack(new PreviewViewClickCallBack() {
			@Override
			public void onPreviewClick() {
				if (null != customCallback) {
					customCallback.onDetailClick("", null);
				}
			}
		});
		// 设置全屏页面详情点击回调
		setDetailClickCallBack(new FullDetailClickCallBack() {
			@Override
			public void onDetailClick() {
				// toDetailUrl may be a JSON object with a url field or a plain string: {"url":"u"}
				// yields u, while abc fails to parse and is passed on unchanged.
				if (null != customCallback && null != playerParam && !TextUtils.isEmpty(playerParam.toDetailUrl)) {
					String url;
					try {
						JSONObject jsonObject = new JSONObject(playerParam.toDetailUrl);
						if (jsonObject.has("url")) {
							url = jsonObject.getString("url");
						} else {
							url = playerParam.toDetailUrl;
						}
					} catch (JSONException e) {
						url = playerParam.toDetailUrl;
					}
					customCallback.onDetailClick(url, null);
				}
			}
		});

		// 播放状态变更回调
		setStateChangeCallBack(new VideoPlayStateChangeCallBack() {
			@Override
			public void onStateChanged(int state) {
				if (null == playerParam) {
					return;
				}
				MJLogger.verbose("zdxnative", "    -----change   " + state);
				// Playing stamps the start time, except when it ends a buffering inside an open play
				// span, which keeps the first time.
				if (state == JCVideoPlayer.CURRENT_STATE_PLAYING && (playerParam.lastStartShowTime == 0 || playerParam.lastStateChanged != JCVideoPlayer.CURRENT_STATE_PLAYING_BUFFERING_START)) {
					playerParam.lastStartShowTime = System.currentTimeMillis();
				} else if (state == JCVideoPlayer.CURRENT_STATE_AUTO_COMPLETE || state == JCVideoPlayer.CURRENT_STATE_PAUSE) {
					// A zero start time means no play span is open, so no report is sent for a
					// pause or an end without a prior play.
					if (playerParam.lastStartShowTime != 0 && null != customCallback) {
						long nowTime = System.currentTimeMillis();
						// Example: playing stamped at 10000 ms and a pause at 25000 ms reports
						// 15000 ms along with the configured playValidTime.
						customCallback.onPlayTimeReport(nowTime - playerParam.lastStartShowTime, playerParam.playValidTime);
						if (state == JCVideoPlayer.CURRENT_STATE_AUTO_COMPLETE) {
							customCallback.onCyclePlayChanged(playerParam.isCyclePlay);
						}
					}
					// Reset on every pause or completion, even when nothing was reported, so the
					// next playing state opens a new span.
					playerParam.lastStartShowTime = 0;
				} else if (state == JCVideoPlayer.CURRENT_STATE_ERROR) {
					// AdUtil.lastShownTime is static, so the error toast shows at most once per
					// 3000 ms across all players.
					if (System.currentTimeMillis() - AdUtil.lastShownTime > 3000) {
						AdUtil.lastShownTime = System.currentTimeMillis();
						Toast.makeText(getContext(), R.string.ad_video_error_toast, Toast.LENGTH_SHORT).show();
					}
				}
				// 设置状态
				playerParam.lastStateChanged = state;
			}
		});
		// 播放声音切换回调
		setVolumeClickCallBack(new VolumeClickCallBack() {
			@Override
			public void onVolumeClick(boolean isOpen) {
				if (null != customCallback) {
					customCallback.onVolumeClick(isOpen);
				}
			}
		});
	}

	public boolean getAudioPlay() {
		// True only when a param is set and its isAutoPlay equals 1.
		return playerParam != null && playerParam.isAutoPlay == 1;
	}

	public void setAdVideoPlayerParam(AdVideoPlayerParam adVideoPlayerParam) throws Exception {
		if (adVideoPlayerParam == null || TextUtils.isEmpty(adVideoPlayerParam.videoUrl)) {
			MJLogger.verbose("zdxnative", "  custom exception  ");
			throw new Exception("AdVideoPlayerParam and videoUrl  can not null");
		}

		// Assigned only after validation, so a rejected param leaves the previous one in place.
		playerParam = adVideoPlayerParam;
		// 设置videoUrl本地地址
		String videoUrl = adVideoPlayerParam.videoUrl;
		// An existing local file replaces the remote URL, and setLocalFile(true) is called only on that
		// path.
		if (!TextUtils.isEmpty(adVideoPlayerParam.videoLocalPath) && new File(adVideoPlayerParam.videoLocalPath).exists()) {
			MJLogger.verbose("zdxnative", "  播放本地视频 ------  " + adVideoPlayerParam.videoLocalPath);
			videoUrl = adVideoPlayerParam.videoLocalPath;
			setLocalFile(true);
		}

		// 自动旋转
		setAutoRotate(adVideoPlayerParam.autoRotate);
		// 设置videoURL
		setUp(videoUrl, 1, "" + adVideoPlayerParam.videoLength);

		// 设置封面图
		if (null != adVideoPlayerParam.coverImageInfo) {
			if (!TextUtils.isEmpty(adVideoPlayerParam.coverImageInfo.imageUrl)) {
				setPreviewImage(adVideoPlayerParam.coverImageInfo.imageUrl);
			}
		}

		// 设置视频标题
		if (!TextUtils.isEmpty(adVideoPlayerParam.videoDesc)) {
			setTitle(adVideoPlayerParam.videoDesc);
		}

		setNeedWifi(false);
		// 是否循环播放
		setLoop(adVideoPlayerParam.isCyclePlay);
		// 是否自动播放
		if (adVideoPlayerParam.isAutoPlay == 1) {
			// Runs after setUp and setLoop so the player is fully configured before it may start.
			updatePlayState(true);
		}
		MJLogger.verbose("zdxnative", "  设置视频数据  ");
	}

	/**
	 * 自定义相关回调接口
	 */
	public interface IAdVideoCustomCallback {
		void onDetailClick(String toDetailUrl, View view);
		void onVolumeClick(boolean disable);
		boolean shouldInterceptPlay();
		void onPlayIntercepted();
		void onPlayTimeReport(long thisPlayValidTime, int playValidTime);
		void onCyclePlayChanged(boolean isCyclePlay);
	}

	public void setIAdVideoCustomCallback(IAdVideoCustomCallback callback) {
		customCallback = callback;
	}

	/**
	 * 设置视频区域的布局
	 * 
	 * @param layoutParams
	 */
	public void setVideoLayoutParams(ViewGroup.LayoutParams layoutParams) {
		setLayoutParams(layoutParams);
	}

	public void updatePlayState(boolean isCurrentAutoPlayable) {
		// Auto-play is intercepted only when auto-play is requested, AdUtil.adsEnabled is false, a
		// network is available but its type is not WIFI, and the callback's shouldInterceptPlay
		// returns true; the player state is then left unchanged.
		if (isCurrentAutoPlayable && !AdUtil.adsEnabled && DeviceTool.isNetworkAvailable() && !DeviceTool.getNetworkType().equals("WIFI") && null != customCallback && customCallback
				.shouldInterceptPlay()) {
			customCallback.onPlayIntercepted();
			return;
		}
		//判断是否自动播放
		if ((playerParam != null && playerParam.isAutoPlay == 1 && isCurrentAutoPlayable && getCurrentState() != 2) || (!isCurrentAutoPlayable && getCurrentState() == 2)) {
			togglePlay();
		} else if (!isCurrentAutoPlayable && getCurrentState() == 1) {
			stopPlayback();

		}
	}

}

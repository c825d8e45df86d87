/*
 * Drawn for an avatar whose files are missing or must be fetched again; a tap starts a download
 * through AvatarDownloadControl, and this state receives its callbacks. While it downloads, the
 * label reads the download string and progress fills the ring. On finish the label returns to the
 * avatar name, the status is recomputed and the list is redrawn.
 */
package com.dradenix.mjweather.assshop.weather.state;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.mjweather.assshop.weather.task.AvatarDownloadControl;
import com.dradenix.mjweather.weather.avatar.AvatarView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

public class WeatherUnDownloadState extends WeatherAvatarState {
	private AvatarDownloadControl downloadControl;
	/**
	 * Stops a second download from starting while one from this state runs; it is cleared on
	 * failure, or on a finish handled while the activity is showing.
	 */
	private boolean downloading;

	public WeatherUnDownloadState(WeatherAvatarStateControl control) {
		super(control);
	}

	@Override
	public void onDownloadFailed() {
		super.onDownloadFailed();
		holder.nameText.setText(avatarInfo.avatarName);
		downloading = false;
		// Back to UNDOWNLOAD so the next tap tries again.
		avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
	}

	@Override
	public void onDownloadFinished(boolean status, String md5, int avatarIndex) {
		holder.nameText.setText(avatarInfo.avatarName);
		// Everything below, including clearing downloading, runs only while WeatherAvatarUtil
		// reports the activity showing.
		if (WeatherAvatarUtil.getInstance().isActivityShowing()) {
			if (status) {
				avatarUtil = WeatherAvatarUtil.getInstance();
				avatarView.setDefaultAvatar(TextUtils.isEmpty(md5) ? avatarIndex + "" : md5);
				ViewCompat.setBackground(avatarView, null);
				avatarUtil.onAvatarSelected(avatarInfo);
				avatarUtil.resetVoiceIcons();
				avatarUtil.setAvatarInfo(avatarInfo);
				avatarUtil.playVoice(avatarInfo.voiceId, previewImage);
				EventManager.getInstance().onEvent(EVENT_TAG.AVATAR_PREVIEW_SUCCESS);
			} else {
				ToastTool.showStringRes(R.string.weather_avatar_change_failed);
			}
			// applyAvatarStatus recomputes the status from disk first. onDownloadStateChanged then
			// overwrites it with USING on success or UNDOWNLOAD on failure, so the download result
			// has the last word.
			control.applyAvatarStatus();
			onDownloadStateChanged(status, null);
			adapter.updateItemState(avatarInfo.id);
			downloading = false;
		}
	}

	@Override
	public void onProgressUpdate(float progress) {
		super.onProgressUpdate(progress);
		// Unlike the downloading state, the tick stays hidden while the ring shows progress.
		holder.selectedIcon.setVisibility(View.GONE);
		holder.progressView.setVisibility(View.VISIBLE);
		holder.progressView.setProgress((int) progress);
		holder.nameText.setTextColor(DeviceTool.getColor(R.color.white));
	}

	@Override
	public void onDownloadStateChanged(boolean status, Object arg) {
		super.onDownloadStateChanged(status, arg);
		if (status) {
			avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_USING;
		} else {
			avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
		}
	}

	@Override
	public void updateHolderUI() {
		super.updateHolderUI();
		updateHolderProgress(false);
	}

	@Override
	public void performClick(AvatarView avatarView, ImageView previewImage) {
		super.performClick(avatarView, previewImage);
		// A new download control is built on every tap, but it starts only when no download is in
		// flight.
		downloadControl = new AvatarDownloadControl(this, isSelected(), isInUse(), getAvatarInfo(), previewImage);
		if (!downloading) {
			avatarInfo.status = AVATAR_STATUS.AVATAR_STATE_DOWNLOADING;
			downloading = true;
			holder.nameText.setText(R.string.weather_avatar_current_download);
			downloadControl.startDownload();
		}
	}
}

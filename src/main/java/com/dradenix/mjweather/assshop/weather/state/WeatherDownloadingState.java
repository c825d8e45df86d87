/*
 * Drawn while an avatar downloads: clicks are only logged, progress updates show the tick and the
 * ring with white text, and completion reports are ignored.
 */
package com.dradenix.mjweather.assshop.weather.state;

import android.view.View;
import android.widget.ImageView;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.avatar.AvatarView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

public class WeatherDownloadingState extends WeatherAvatarState {

	public WeatherDownloadingState(WeatherAvatarStateControl control) {
		super(control);
	}

	@Override
	public void onDownloadFailed() {
		super.onDownloadFailed();
	}

	/**
	 * Replaces the base handler with nothing, so a finish reported to this state changes neither
	 * the avatar view nor the list.
	 */
	@Override
	public void onDownloadFinished(boolean status, String md5, int avatarIndex) {
	}

	@Override
	public void onProgressUpdate(float progress) {
		super.onProgressUpdate(progress);
		holder.selectedIcon.setVisibility(View.VISIBLE);
		holder.progressView.setVisibility(View.VISIBLE);
		holder.progressView.setProgress((int) progress);
		holder.nameText.setTextColor(DeviceTool.getColor(R.color.white));
	}

	@Override
	public void updateHolderUI() {
		super.updateHolderUI();
		MJLogger.d("kestrel", "initAvatarUI-Downloading:" + avatarInfo.name);
	}

	@Override
	public void performClick(AvatarView avatarView, ImageView previewImage) {
		MJLogger.d("kestrel1", "preformClick:WeatherDownloadingState");
	}
}

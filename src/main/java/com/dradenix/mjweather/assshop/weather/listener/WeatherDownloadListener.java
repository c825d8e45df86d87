/*
 * Callbacks a state receives for an avatar download's failure, progress and completion.
 */
package com.dradenix.mjweather.assshop.weather.listener;

public interface WeatherDownloadListener {
	void onDownloadFailed();

	void onProgressUpdate(float progress);

	void onDownloadFinished(boolean status, String md5, int avatarIndex);
}

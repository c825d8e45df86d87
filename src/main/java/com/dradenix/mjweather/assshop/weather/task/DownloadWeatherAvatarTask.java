/*
 * Runs the base avatar-then-voice download flow unchanged; its downloadAvatar override only
 * delegates to the base class.
 */
package com.dradenix.mjweather.assshop.weather.task;

import com.dradenix.mjweather.assshop.weather.listener.WeatherDownloadListener;

/**
 * download weather avatar
 */
public class DownloadWeatherAvatarTask extends BaseDownloadWeatherAvatarTask {
    public DownloadWeatherAvatarTask(WeatherDownloadListener avatarDetailDownloadListener) {
        super(avatarDetailDownloadListener);
    }

    @Override
    public void downloadAvatar() {
        super.downloadAvatar();
    }
}

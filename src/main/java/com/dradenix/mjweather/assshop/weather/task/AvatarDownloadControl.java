/*
 * Starts a DownloadWeatherAvatarTask for one avatar and passes it the listener, the stored flags,
 * the avatar info and the image view. No finished task is reused: each start that gets past the
 * guard builds a fresh task.
 */
package com.dradenix.mjweather.assshop.weather.task;

import android.widget.ImageView;

import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.assshop.weather.listener.WeatherDownloadListener;

public class AvatarDownloadControl {

    /**
     * which avatar we are trying to download
     */
    public AvatarInfo avatarInfo;

    public WeatherDownloadListener listener;
    public boolean previewMode;
    public boolean forceReload;

    private DownloadWeatherAvatarTask downloadTask;

    private final ImageView imageView;

    public AvatarDownloadControl(WeatherDownloadListener aListener, boolean previewMode, boolean forceReload, AvatarInfo avatarInfo, ImageView mPeopleStateIV) {
        this.listener = aListener;
        this.previewMode = previewMode;
        this.forceReload = forceReload;
        this.avatarInfo = avatarInfo;
        this.imageView = mPeopleStateIV;


    }
    public void startDownload() {
        // While the previous task reports running, the call is ignored, so one control does not
        // start a second download while its task runs.
        if (null != downloadTask && downloadTask.isRunning()) {
            return;
        } else {
            downloadTask = new DownloadWeatherAvatarTask(listener);
            downloadTask.setAvatarInfo(previewMode, forceReload, avatarInfo, imageView);
            downloadTask.start();
        }
    }
}

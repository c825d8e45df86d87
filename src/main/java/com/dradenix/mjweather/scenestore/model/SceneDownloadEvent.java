/*
 * Carries the download progress for a URL and whether that download has finished, as public
 * fields.
 */
package com.dradenix.mjweather.scenestore.model;

public class SceneDownloadEvent {
    public float progress;
    public String url;
    public boolean finished;

    public SceneDownloadEvent(float progress, String url, boolean finished) {
        this.progress = progress;
        this.url = url;
        this.finished = finished;
    }
}

/*
 * Mutable state of one voice pack: whether its preview MP3 is cached, its lifecycle status
 * (starting at WAIT_DOWNLOAD) and an integer download progress starting at 0. Setters store values
 * as given, with no range or status-order checks.
 */
package com.dradenix.http.assist.voice;

import java.io.Serializable;

/**
 * @Description : 语音包状态实体
 */
public class VoiceStat implements Serializable {
    /**
     * 试听文件是否下载和下载完整状态
     */
    private boolean trailMP3Cached = false;
    /**
     * 当前语音包的状态
     */
    private VoiceStatus status = VoiceStatus.WAIT_DOWNLOAD;
    /**
     * 下载进度
     */
    private int downloadProgress = 0;

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public VoiceStatus getStatus() {
        return status;
    }

    public boolean isTrailMP3Cached() {
        return trailMP3Cached;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setStatus(VoiceStatus status) {
        this.status = status;
    }

    public void setTrailMP3Cached(boolean trailMP3Cached) {
        this.trailMP3Cached = trailMP3Cached;
    }
}

/*
 * A plain mutable record of one download's state, filled by the status listener and exposed
 * through the manager's model map. Status stays null until a setter runs.
 */
package com.dradenix.download;

public class DownloadModel {
    public enum DownloadStatus {
        INIT, DOWNLOADING, SUCCESS, FAILED
    }

    private int progress;
    private long id;
    private DownloadStatus status;
    private String description;
    private String name;
    private String savePath;
    private String url;

    public DownloadStatus getStatus() {
        return status;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * The hash combines URL and save path as one string, the same formula the request uses for its
     * id. A null url or path becomes the text null in the concatenation.
     */
    @Override
    public int hashCode() {
        return (url + savePath).hashCode();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

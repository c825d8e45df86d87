/*
 * Mutable record of a report's type, description, timestamp, URL, title, ratio and pixel size,
 * filled field by field through setters.
 */
package com.bytedance.sdk.openadsdk.core.model;

/**
 * No constructor or validation sets any field, so each one keeps its Java default (null strings,
 * zero numbers) until its setter runs.
 */
public class ReportInfo {
    private String type;
    private String description;
    private long timestamp;
    private String url;
    private String title;
    private double ratio;
    private int width,height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns 0 if setTimestamp was never called.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns null if setUrl was never called.
     */
    public String getUrl() {
        return url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

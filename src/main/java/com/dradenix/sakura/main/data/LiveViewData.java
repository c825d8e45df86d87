package com.dradenix.sakura.main.data;

/**
 * Plain holder for one live stream entry; fields are filled by the caller.
 */
public class LiveViewData {

    public String coverUrl;
    public String liveTitle;
    public long liveId;
    public int status;
    public int viewerCount;
    public long startTime;
    /** A live-view picture shown as a cover. */
    public long pictureId;
    public String url;
    public int width;
    public int height;
}

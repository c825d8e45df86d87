/*
 * Describes one media entry with file, time, location, size and trim fields, and derives a media
 * type from mimeType on demand.
 */
package com.dradenix.http.mqn.entity;

public final class MediaItem
{
    public long id;
    public String title;
    public String contentUri;
    public long dateTaken;
    public long dateModified;
    public int duration;
    public String path;
    public String thumbnailPath;
    public String bucketName;
    public String mimeType;
    public long dateAdded;
    public int orientation;
    public long size;
    public double latitude;
    public double longitude;
    /**
     * -1 marks the media type as not yet computed.
     */
    private int cachedMediaType = -1;
    public float scale;
    public long trimStart = 0;
    public long trimEnd = 0;
    public boolean selected = false;
    public String displayName = "";

    public int getMediaType()
    {
        // Computed once and then reused, and nothing resets the cache, so later changes to
        // mimeType are not reflected. For example "video/mp4" gives 1, while "image/jpeg" or a
        // null mimeType gives 0.
        if (cachedMediaType == -1)
        {
            if (mimeType == null)
            {
                cachedMediaType = 0;
            }
            else
            {
                cachedMediaType = mimeType.startsWith("video/") ? 1 : 0;
            }
        }
        return cachedMediaType;
    }

    @Override
    public String toString()
    {
        // Returns displayName, which starts as an empty string.
        return displayName;
    }
}

package com.dradenix.redleaves.data;

/**
 * Every field stays at 0 or null until a caller assigns it.
 */
public class LiveViewData extends RedLeavesData {

    public long expireTime;
    public String imageUrl;
    public long updateTime;
    public String content;
    public int type;
    public int status;
    /** The leaf topic: its title and id, parsed from the operation entry. */
    public String title;
    public long tid;
    /** The promotion whose pictures are shown. */
    public String promotionName;
    public long activityId;
    /** A picture of the promotion. */
    public long pictureId;
    public String pictureUrl;
    public int width;
    public int height;
}

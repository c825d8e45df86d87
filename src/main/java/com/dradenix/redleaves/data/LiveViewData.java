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
}

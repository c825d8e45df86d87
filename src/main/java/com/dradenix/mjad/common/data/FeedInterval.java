/*
 * A plain holder with public fields; the feed-stream request takes a list of these.
 */
package com.dradenix.mjad.common.data;

/**
 * Where a feed ad goes: after how many of the feed's own items, on which tab, for which advert.
 */
public class FeedInterval {
    public long advertId;
    public int feedSelfCount;
    public int feedTab;
}

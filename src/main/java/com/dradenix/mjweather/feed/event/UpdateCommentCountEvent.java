/*
 * Immutable in use but with public fields; feedId and feedUrl both identify the changed item, so a
 * receiver can match on either.
 */
package com.dradenix.mjweather.feed.event;

/**
 * Posted when the comment count of a feed (or subject) changed, so lists showing it update.
 */
public class UpdateCommentCountEvent {
    public int commentCount;
    public long feedId;
    public String feedUrl;

    public UpdateCommentCountEvent(int commentCount, long feedId, String feedUrl) {
        this.commentCount = commentCount;
        this.feedId = feedId;
        this.feedUrl = feedUrl;
    }
}

/*
 * Fetches a page of comments for one feed from card/comment/list, paged by offset, length and
 * cursor, with a comment type.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.FeedComment;

public class FeedCommentListRequest extends FdsApiBaseRequest<FeedComment> {
    public FeedCommentListRequest(long feedId, int pagePast, int pageLength, String pageCursor, int commentType) {
        super("card/comment/list");
        addKeyValue("feed_id", feedId);
        addKeyValue("page_past", pagePast);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
        addKeyValue("type", commentType);
    }
}

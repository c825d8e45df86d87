/*
 * Fetches a page of comments for an H5 page URL from comment/list, paged by offset, length and
 * cursor, parsed as FeedComment.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.FeedComment;

/**
 * 评论列表
 *
 */
public class NativeCommentListRequest extends FdsApiBaseRequest<FeedComment> {
    public NativeCommentListRequest(String hrefUrl, int pagePast, int pageLength, String pageCursor) {
        super("comment/list");
        addKeyValue("h5_url", hrefUrl);
        addKeyValue("page_past", pagePast);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
    }
}

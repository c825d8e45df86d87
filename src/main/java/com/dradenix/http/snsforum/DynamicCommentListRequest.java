/*
 * Pages a dynamic's comments with the same page_past, page_length and page_cursor keys as the
 * picture comment list, keyed by a long dynamic id.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.DynamicCommentListResult;

/**
 * One page of a dynamic's comments.
 */
public class DynamicCommentListRequest extends BaseNewLiveRequest<DynamicCommentListResult> {

    public DynamicCommentListRequest(long dynamicId, int pageIndex, int pageLength, String pageCursor) {
        super("forum/dynamic/json/comment_list");
        addKeyValue("dynamic_id", dynamicId);
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
    }
}

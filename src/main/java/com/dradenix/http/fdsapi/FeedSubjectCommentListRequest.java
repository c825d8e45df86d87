/*
 * Fetches a page of comments for one subject from feedstream/subject/comment/list, paged by
 * offset, length and cursor, parsed as SubjectComment.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.SubjectComment;

/**
 * 最新留言接口
 */
public class FeedSubjectCommentListRequest extends FdsApiBaseRequest<SubjectComment> {

    public FeedSubjectCommentListRequest(long subjectId, int pagePast, int pageLength, String pageCursor) {
        super("feedstream/subject/comment/list");
        addKeyValue("subject_id", subjectId);
        addKeyValue("page_past", pagePast);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
    }
}

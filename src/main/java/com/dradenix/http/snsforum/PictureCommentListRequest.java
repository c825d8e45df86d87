/*
 * Pages a picture's comments by index, length and cursor, keyed by the picture's string id as in
 * the add and delete comment requests.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PictureCommentListResult;

/**
 * One page of a picture's comments.
 */
public class PictureCommentListRequest extends BaseNewLiveRequest<PictureCommentListResult> {

    public PictureCommentListRequest(String pictureId, int pageIndex, int pageLength, String pageCursor) {
        super("forum/comment/json/comment_list");
        addKeyValue("picture_id", pictureId);
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
    }
}

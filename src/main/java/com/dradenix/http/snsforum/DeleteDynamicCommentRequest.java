/*
 * Deletes a dynamic's comment or reply using the same three ids as AddDynamicCommentRequest, again
 * with parentId sent as comment_id.
 */
package com.dradenix.http.snsforum;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Deletes a comment, or a reply, of a dynamic.
 */
public class DeleteDynamicCommentRequest extends BaseNewLiveRequest<MJBaseRespRc> {

    public DeleteDynamicCommentRequest(long dynamicId, long parentId, long replyId) {
        super("forum/dynamic/json/delete_comment");
        addKeyValue("dynamic_id", dynamicId);
        addKeyValue("comment_id", parentId);
        addKeyValue("reply_id", replyId);
    }
}

/*
 * Posts a comment on a dynamic; the same call makes a reply when parentId and replyId name the
 * comment being answered.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.AddDynamicCommentResult;

/**
 * Adds a comment, or a reply to one, to a friend's dynamic.
 */
public class AddDynamicCommentRequest extends BaseNewLiveRequest<AddDynamicCommentResult> {

    public AddDynamicCommentRequest(long dynamicId, long parentId, long replyId, String content, int position, String extData) {
        super("forum/dynamic/json/add_comment");
        addKeyValue("dynamic_id", dynamicId);
        // parentId travels as comment_id, so the server key differs from the Java name; position
        // and ext_data are sent unchanged.
        addKeyValue("comment_id", parentId);
        addKeyValue("reply_id", replyId);
        addKeyValue("content", content);
        addKeyValue("position", position);
        addKeyValue("ext_data", extData);
    }
}

/*
 * Deletes a comment tied to an H5 page via comment/del, sending the comment id plus feed and
 * source ids that depend on the comment class.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.FeedComment;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class NativeCommentDelRequest extends FdsApiBaseRequest<MJBaseRespRc> {

    public NativeCommentDelRequest(ILiveViewComment comment) {
        super("comment/del");
        addKeyValue("comment_id", comment.getCommentId());

        // A FeedComment.Comment adds feed_id only when it is positive.
        if (comment instanceof FeedComment.Comment) {
            FeedComment.Comment topComment = (FeedComment.Comment) comment;
            if (topComment.feed_id > 0) {
                addKeyValue("feed_id", topComment.feed_id);
            }
        }

        // A reply adds feed_id and source_id, each only when positive; any other ILiveViewComment
        // type sends comment_id alone.
        if (comment instanceof FeedComment.Comment.ReplyComment) {
            FeedComment.Comment.ReplyComment replyComment = (FeedComment.Comment.ReplyComment) comment;
            if (replyComment.feed_id > 0) {
                addKeyValue("feed_id", replyComment.feed_id);
            }

            if (replyComment.source_id > 0) {
                addKeyValue("source_id", replyComment.source_id);
            }
        }
    }
}

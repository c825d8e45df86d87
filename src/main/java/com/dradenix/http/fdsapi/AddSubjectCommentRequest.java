/*
 * Posts a comment on a subject to feedstream/subject/comment/add, along with the city id and name.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * 订阅号，新增评论
 *
 */
public class AddSubjectCommentRequest extends FdsApiBaseRequest<MJBaseRespRc>{

    public AddSubjectCommentRequest(long subjectId, long commentId, long replyId, String comment, int cityId,
                                    String cityName) {
        super("feedstream/subject/comment/add");
        addKeyValue("subject_id", subjectId);
        // A zero comment or reply id leaves that key out; e.g. commentId 0 with replyId 42 sends
        // only reply_id=42.
        if (commentId != 0) {
            addKeyValue("comment_id", commentId);
        }
        if (replyId != 0) {
            addKeyValue("reply_id", replyId);
        }
        addKeyValue("comment", comment);
        addKeyValue("city_id", cityId);
        addKeyValue("city_name", cityName);
    }
}

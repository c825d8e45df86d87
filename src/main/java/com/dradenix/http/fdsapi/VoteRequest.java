/*
 * Sends a vote of the given type on a subject to feedstream/subject/vote.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * 投票接口
 *
 */

public class VoteRequest extends FdsApiBaseRequest<MJBaseRespRc> {
    public VoteRequest(long subjectId, int type) {
        super("feedstream/subject/vote");
        addKeyValue("subject_id", subjectId);
        addKeyValue("type", type);
    }
}

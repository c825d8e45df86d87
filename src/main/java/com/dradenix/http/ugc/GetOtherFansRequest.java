/*
 * Same parameters as GetFansRequest, sent to the fans other_list path; here snsId names the other
 * user whose followers are read.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.mqn.entity.FansList;

/**
 * One page of another user's followers.
 */
public class GetOtherFansRequest extends UGCBaseRequest<FansList> {

    public GetOtherFansRequest(String pageCursor, int pageLength, String snsId, boolean refresh) {
        super("sns/json/fans/other_list");
        addKeyValue("page_cursor", pageCursor);
        addKeyValue("page_length", pageLength);
        addKeyValue("sns_id", snsId);
        addKeyValue("is_refresh", refresh);
    }
}

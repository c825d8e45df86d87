/*
 * Sends the same four parameters as GetAttentionListRequest to the fans list path; both map their
 * page into FansList.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.mqn.entity.FansList;

/**
 * One page of the user's followers.
 */
public class GetFansRequest extends UGCBaseRequest<FansList> {

    public GetFansRequest(String pageCursor, int pageLength, String snsId, boolean refresh) {
        super("sns/json/fans/list");
        addKeyValue("page_cursor", pageCursor);
        addKeyValue("page_length", pageLength);
        addKeyValue("sns_id", snsId);
        addKeyValue("is_refresh", refresh);
    }
}

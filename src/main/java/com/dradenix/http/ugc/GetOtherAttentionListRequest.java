/*
 * Same parameters as GetAttentionListRequest, sent to the other_list path; here snsId names the
 * other user whose follow list is read.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.mqn.entity.FansList;

/**
 * One page of the people another user follows.
 */
public class GetOtherAttentionListRequest extends UGCBaseRequest<FansList> {

    public GetOtherAttentionListRequest(String pageCursor, int pageLength, String snsId, boolean refresh) {
        super("sns/json/attention/other_list");
        addKeyValue("page_cursor", pageCursor);
        addKeyValue("page_length", pageLength);
        addKeyValue("sns_id", snsId);
        addKeyValue("is_refresh", refresh);
    }
}

/*
 * Sends the cursor, page length, sns id and is_refresh for the follow list, mapped into FansList,
 * the same entity the follower requests use.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.mqn.entity.FansList;

/**
 * One page of the people the user follows.
 */
public class GetAttentionListRequest extends UGCBaseRequest<FansList> {

    public GetAttentionListRequest(String pageCursor, int pageLength, String snsId, boolean refresh) {
        super("sns/json/attention/list");
        addKeyValue("page_cursor", pageCursor);
        addKeyValue("page_length", pageLength);
        addKeyValue("sns_id", snsId);
        addKeyValue("is_refresh", refresh);
    }
}

/*
 * Sends the page number, the page size and the is_friend flag, where true asks for friends'
 * dynamics and false for the user's own; each page maps into DynamicListResp.
 */
package com.dradenix.http.ugc;

import com.dradenix.http.ugc.bean.DynamicListResp;

/**
 * One page of the forum dynamics of the user's friends (isFriend) or of the user.
 */
public class DynamicListResquest extends UGCBaseRequest<DynamicListResp> {

    public DynamicListResquest(int page, int pageSize, boolean isFriend) {
        super("sns/json/dynamic/list");
        addKeyValue("page_no", page);
        addKeyValue("page_size", pageSize);
        addKeyValue("is_friend", isFriend);
    }
}

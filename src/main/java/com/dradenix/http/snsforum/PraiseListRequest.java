/*
 * Pages the people who liked a picture by index, length and cursor; its answer type comes from the
 * mqn entity package rather than snsforum's.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.mqn.entity.PraiseItemListResp;

/**
 * One page of the people who liked a picture.
 */
public class PraiseListRequest extends BaseNewLiveRequest<PraiseItemListResp> {

    public PraiseListRequest(int pageIndex, int pageLength, String pageCursor, long pictureId) {
        super("forum/picture/json/praise_list");
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
        addKeyValue("picture_id", pictureId);
    }
}

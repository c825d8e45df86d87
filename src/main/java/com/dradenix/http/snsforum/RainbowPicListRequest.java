/*
 * Pages rainbow pictures by length and cursor, with no index; pageSize is sent as page_length.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.RainbowPicList;

/**
 * 最美彩虹: a page of rainbow pictures; an empty cursor asks for the first page.
 */
public class RainbowPicListRequest extends BaseNewLiveRequest<RainbowPicList> {

    public RainbowPicListRequest(int pageSize, String pageCursor) {
        super("forum/rainbow/json/picture_list");
        addKeyValue("page_length", pageSize);
        addKeyValue("page_cursor", pageCursor);
    }
}

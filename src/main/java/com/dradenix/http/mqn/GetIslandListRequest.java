/*
 * Requests one page of twenty squares from get_square_list, parsed as AllTopic.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.AllTopic;

public class GetIslandListRequest extends ForumBaseRequest<AllTopic> {
    public GetIslandListRequest(int pageCursor, String pageNo) {
        super("square/json/get_square_list");
        addKeyValue("page_length", 20);
        // The int pageCursor fills page_past and the string pageNo fills page_cursor, so arguments
        // must be passed in that cross order.
        addKeyValue("page_past", pageCursor);
        addKeyValue("page_cursor", pageNo);
    }
}

/*
 * Pages the user's collection with page_no and page_size, the number-based paging the rank lists
 * use, not a cursor.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.CollectionListResult;

/**
 * One page of the pictures the user collected.
 */
public class CollectionListRequest extends BaseNewLiveRequest<CollectionListResult> {

    public CollectionListRequest(int page, int pageSize) {
        super("forum/collection/json/list");
        addKeyValue("page_no", page);
        addKeyValue("page_size", pageSize);
    }
}

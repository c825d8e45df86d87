/*
 * Fetches favourite topics with fixed paging and no caller input: page_length 4, empty cursor,
 * page_past 0 and type "1".
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicList;

public class GetCollectionRequest extends ForumBaseRequest<TopicList> {

    public GetCollectionRequest() {
        super("user/json/get_fav_topic");
        addKeyValue("page_length", 4);
        addKeyValue("type", "1");
        addKeyValue("page_cursor", "");
        addKeyValue("page_past", 0);
    }

}

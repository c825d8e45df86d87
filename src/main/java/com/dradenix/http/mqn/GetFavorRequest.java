/*
 * Hits the same get_fav_topic endpoint as the fixed-paging request, but sends only the caller's
 * map entries.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicList;

import java.util.HashMap;

public class GetFavorRequest extends ForumBaseRequest<TopicList> {

    public GetFavorRequest(HashMap<String, String> paramsMap) {
        super("user/json/get_fav_topic", paramsMap);
    }

}

/*
 * Fetches the home page info for one forum; forum_id is sent as the given string.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.HomeInfoResp;

public class HomeInfoRequest extends ForumBaseRequest<HomeInfoResp> {

    public HomeInfoRequest(String forum_id) {
        super("forum/json/get_homepage_info");
        addKeyValue("forum_id", forum_id);
    }

}

/*
 * Fetches the recommended square list, parsed as CoterieList.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.CoterieList;

public class GroupListRequest extends ForumBaseRequest<CoterieList> {

    public GroupListRequest(int pageNo, int pageLength, String type) {
        super("square/json/get_recommend_list");
        // pageNo fills page_past and the string type fills page_cursor, while pageLength is passed
        // through as page_length.
        addKeyValue("page_past", pageNo);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", type);
    }
}

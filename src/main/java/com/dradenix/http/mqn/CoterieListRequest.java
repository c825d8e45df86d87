/*
 * Lists coteries for one forum; type is fixed to the string "1", and only forum_id varies.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.CoterieList;

public class CoterieListRequest extends ForumBaseRequest<CoterieList> {

    public CoterieListRequest(int forumId) {
        super("coterie/json/get_coterie_list");
        addKeyValue("forum_id", forumId);
        addKeyValue("type", "1");
    }

}

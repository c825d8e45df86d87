/*
 * Builds the coterie list request on the feed host, sending the forum id and the type as
 * parameters.
 */
package com.dradenix.http.api;

import com.dradenix.http.mqn.entity.CoterieList;

public class MoQuanCoterieListRequest extends APIBaseRequest<CoterieList> {

    public MoQuanCoterieListRequest(long mForumId, int mType) {
        super("moquan/coterie/json/get_coterie_list");

        putParam("forum_id", mForumId);
        putParam("type", mType);
    }
}

/*
 * Fetches the coterie rank list for one coterie_id; the reply is parsed as CelebrityInfo.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.CelebrityInfo;

public class GetCelebrityRequest extends ForumBaseRequest<CelebrityInfo> {

    public GetCelebrityRequest(String coterieId) {
        super("coterie/json/get_coterie_rank_list");
        addKeyValue("coterie_id", coterieId);
    }
}

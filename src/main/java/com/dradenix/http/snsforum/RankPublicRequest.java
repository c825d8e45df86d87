/*
 * Builds a request for one page of the public-account ranking, sending page_no and page_size to
 * the forum rank path.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.RankOfficialResult;

/**
 * Ranking of the public accounts.
 */
public class RankPublicRequest extends BaseNewLiveRequest<RankOfficialResult> {

    public RankPublicRequest(int page, int pageSize) {
        super("forum/rank/json/public_rank");
        addKeyValue("page_no", page);
        addKeyValue("page_size", pageSize);
    }
}

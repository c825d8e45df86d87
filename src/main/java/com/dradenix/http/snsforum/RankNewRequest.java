/*
 * Fetches the new-photographer ranking for one type, without any paging keys.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.RankNewResult;

/**
 * Ranking of the new photographers of a kind.
 */
public class RankNewRequest extends BaseNewLiveRequest<RankNewResult> {

    public RankNewRequest(int type) {
        super("forum/rank/json/new_rank");
        addKeyValue("type", type);
    }
}

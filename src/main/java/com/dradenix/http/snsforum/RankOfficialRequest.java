/*
 * Pages the official ranking by page_no and page_size into its own RankOfficialResult, unlike the
 * two rankings that share RankPopularResult.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.RankOfficialResult;

/**
 * Ranking of the official photographers.
 */
public class RankOfficialRequest extends BaseNewLiveRequest<RankOfficialResult> {

    public RankOfficialRequest(int page, int pageSize) {
        super("forum/rank/json/official_rank");
        addKeyValue("page_no", page);
        addKeyValue("page_size", pageSize);
    }
}

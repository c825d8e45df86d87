/*
 * Pages the verified ranking by page number and size; it shares RankPopularResult with
 * RankCityManagerRequest.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.RankPopularResult;

/**
 * Ranking of the verified photographers.
 */
public class RankCertificationRequest extends BaseNewLiveRequest<RankPopularResult> {

    public RankCertificationRequest(int page, int pageSize) {
        super("forum/rank/json/certification_rank");
        addKeyValue("page_no", page);
        addKeyValue("page_size", pageSize);
    }
}

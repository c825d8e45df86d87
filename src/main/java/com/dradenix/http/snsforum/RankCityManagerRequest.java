/*
 * Pages the city admin ranking with page_no and page_size, parsed into the same RankPopularResult
 * as the verified ranking.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.RankPopularResult;

/**
 * Ranking of the city admins.
 */
public class RankCityManagerRequest extends BaseNewLiveRequest<RankPopularResult> {

    public RankCityManagerRequest(int page, int pageSize) {
        super("forum/rank/json/city_manager_rank");
        addKeyValue("page_no", page);
        addKeyValue("page_size", pageSize);
    }
}

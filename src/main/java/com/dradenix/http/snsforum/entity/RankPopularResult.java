/*
 * Fits the popular ranking page to IRankResult with the same fields and rules as
 * RankOfficialResult, including reading the list from a field named offical_list.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class RankPopularResult extends MJBaseRespRc implements IRankResult {
    public int is_more;
    public List<Rank> offical_list;

    @Override
    public List<Rank> getRankList() {
        return offical_list;
    }

    @Override
    public boolean hasMore() {
        // is_more 1 yields true; any other value, such as 0, yields false.
        return is_more == 1;
    }
}

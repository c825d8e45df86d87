/*
 * Paging view over a ranking response: whether more pages exist, and the current Rank list.
 */
package com.dradenix.http.snsforum.entity;

import java.util.List;

public interface IRankResult {

    boolean hasMore();

    List<Rank> getRankList();

}

/*
 * Bundles three ranking lists: popular and official as Rank, new as RankNew, with one page cursor
 * shared by all three.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class RankHomeResult extends MJBaseRespRc {
    public String page_cursor;
    public List<Rank> popular_list;
    public List<Rank> offical_list;
    public List<RankNew> new_list;
}

/*
 * Wraps the recommended entries as FeedBean cards, each also carrying card_type from BaseCard.
 */
package com.dradenix.http.fdsapi.entity.cards;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Answer of the home page recommendation request: the feed entries to show.
 */
public class HomepageRecommend extends MJBaseRespRc {
    public List<FeedBean> feed_list;
}

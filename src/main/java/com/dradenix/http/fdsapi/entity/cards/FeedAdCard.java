package com.dradenix.http.fdsapi.entity.cards;

/**
 * An ad entry of the feed card list.
 */
public class FeedAdCard extends BaseCard {
}

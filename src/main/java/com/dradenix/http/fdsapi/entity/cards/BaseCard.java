/*
 * Shared base of the card entries, such as FeedBean and FeedAdCard.
 */
package com.dradenix.http.fdsapi.entity.cards;

/**
 * One entry of a card list: card_type tells the list which view shows it.
 */
public class BaseCard {
    public int card_type;
}

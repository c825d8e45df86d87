package com.dradenix.mjweather.feed.cards;

/**
 * 信息流tag
 *
 */
public class NewsTag {
}

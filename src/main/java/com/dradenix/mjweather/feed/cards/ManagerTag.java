package com.dradenix.mjweather.feed.cards;

/**
 * 运营卡片tag
 *
 */
public class ManagerTag {
}

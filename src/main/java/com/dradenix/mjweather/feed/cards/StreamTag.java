package com.dradenix.mjweather.feed.cards;

/**
 * Marker class with no members.
 */
public class StreamTag {
}
